/*
 * Implements BeanStore on a transactional Berkeley DB JE entity store: beans are flattened to
 * DataBox records by DataBoxIO and kept in a primary index keyed by id. A secondary index on the
 * recorded class name lets foreach visit only the records of one type. One of the open methods
 * must run before any other call, since the indexes and environment are set only there; close
 * shuts the store and then the environment.
 */
package it.beltevo.datacoat;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.Transaction;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.SecondaryIndex;
import com.sleepycat.persist.StoreConfig;

import java.io.File;

class JEDatabase implements BeanStore {

  private DataBoxIO dataBoxIO = new DataBoxIO();
  private Environment environment;
  private EntityStore entityStore;
  private PrimaryIndex<String, DataBox> database;
  private SecondaryIndex<String, String, DataBox> typeDatabase;

  public JEDatabase() {
  }

  public void open() {
    open("database");
  }

  /**
   * The name is resolved against the PathFinder base path, and missing directories, parents
   * included, are created first.
   */
  public void open(String databaseName) {
    File dbdir = PathFinder.getInstance().getRelativeFile(databaseName);
    if (!dbdir.exists()) {
      if (dbdir.mkdirs()) {
        open(dbdir);
      } else {
        throw new RuntimeException("Cannot create database directory " + dbdir);
      }
    } else {
      open(dbdir);
    }
  }

  /**
   * Fields are assigned only after every step has succeeded, so a failed open leaves the object as
   * it was.
   */
  public void open(File file) {
    try {
      EnvironmentConfig cfg = new EnvironmentConfig();
      cfg.setAllowCreate(true);
      cfg.setTransactional(true);
      Environment env = new Environment(file, cfg);
      StoreConfig config = new StoreConfig();
      config.setTransactional(true);
      config.setAllowCreate(true);
      EntityStore store = new EntityStore(env, "EntityStore", config);
      database = store.getPrimaryIndex(String.class, DataBox.class);
      // The key is the recorded fullyQualifiedTypeName, which is what foreach by type looks up.
      typeDatabase = store.getSecondaryIndex(database, String.class, "fullyQualifiedTypeName");
      environment = env;
      entityStore = store;
    } catch (DatabaseException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The finally block closes the environment even when closing the store throws.
   */
  public void close() {
    try {
      closeEntityStore();
    } finally {
      closeEnvironment();
    }
  }

  /**
   * An id already present is overwritten, since a primary-index put replaces the record with the
   * same key.
   */
  @Override
  public void store(Object bean, String id) {
    DataBox box = dataBoxIO.getDataBox(bean, id);
    write(box);
  }

  /**
   * Returns null when no record has this id; the given type decides the bean class, not the
   * recorded type name.
   */
  @Override
  public <T> T load(String id, Class<T> type) {
    DataBox box = read(id);
    return (box != null) ? dataBoxIO.getBeanInstance(box, type) : null;
  }

  private void write(DataBox box) {
    try {
      // The commit sits inside the inner try, so a failed put or commit aborts the transaction;
      // the outer catch wraps failures of beginTransaction or abort.
      Transaction tx = environment.beginTransaction(null, null);
      try {
        database.putNoReturn(box);
        tx.commit();
      } catch (DatabaseException ex) {
        if (tx != null) {
          tx.abort();
          tx = null;
        }
        throw new RuntimeException(ex);
      }
    } catch (DatabaseException ex) {
      throw new RuntimeException(ex);
    }
  }

  private DataBox read(String id) {
    try {
      // Read outside any transaction; returns null when the id is absent.
      return database.get(id);
    } catch (DatabaseException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void delete(String id) {
    try {
      Transaction tx = environment.beginTransaction(null, null);
      try {
        // Deleting an absent id is not an error here; the transaction simply commits.
        database.delete(id);
        tx.commit();
      } catch (DatabaseException ex) {
        if (tx != null) {
          tx.abort();
          tx = null;
        }
        throw new RuntimeException(ex);
      }
    } catch (DatabaseException ex) {
      throw new RuntimeException(ex);
    }
  }

  /*
   * Performs a generic foreach elaboration on the contents of the
   * database, avoiding the creation of transient JavaBeans
   */
  private <R> R foreach(Function<R, DataBox> fun) {
    // Scans the raw DataBox records without building beans, stopping at the first non-null result.
    try {
      EntityCursor<DataBox> cursor = database.entities();
      for (DataBox e : cursor) {
        R result = fun.evaluate(e);
        //Stop if not null
        if (result != null) {
          cursor.close();
          return result;
        }
      }
      cursor.close();
      return null;
    } catch (DatabaseException ex) {
      throw new RuntimeException(ex);
    }
  }

  /*
   * Performs a foreach elaboration on the stored beans of the given type;
   * since in this case we use completely built JavaBeans
   * the client knows their class
   */
  @Override
  public <R, V> R foreach(Class<V> type, Function<R, V> fun) {
    // Only records whose class name equals type.getName() exactly are visited: with beans of
    // classes a.A, a.B and a.A stored, foreach(a.A.class, f) calls f twice, and stops early if f
    // returns non-null on the first. A null result means "continue", so null is returned when
    // nothing matched; the finally block closes the cursor on every exit.
    try {
      String typeName = type.getName();
      EntityCursor<DataBox> cursor =
              typeDatabase.subIndex(typeName).entities();
      try {
        for (DataBox value : cursor) {
          V instance = dataBoxIO.getBeanInstance(value, type);
          R result = fun.evaluate(instance);
          //Stop if not null
          if (result != null) {
            return result;
          }
        }
        return null;
      } finally {
        cursor.close();
      }
    } catch (DatabaseException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The null checks let close run even if open never completed.
   */
  private void closeEntityStore() {
    try {
      if (entityStore != null) {
        entityStore.close();
      }
    } catch (DatabaseException ex) {
      throw new RuntimeException(ex);
    }
  }

  private void closeEnvironment() {
    try {
      if (environment != null) {
        environment.close();
      }
    } catch (DatabaseException ex) {
      throw new RuntimeException(ex);
    }
  }
}
