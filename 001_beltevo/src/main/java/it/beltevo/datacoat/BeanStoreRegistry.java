/*
 * Hands out named BeanStores from one process-wide registry, each a JEDatabase opened in the
 * directory of that name under the PathFinder base path. get opens a store on first request and
 * returns the same object afterwards; close shuts them all. One lock guards the map, so two
 * threads asking for a new name at once still open it only once.
 */
package it.beltevo.datacoat;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BeanStoreRegistry {

  private BeanStoreRegistry() {
  }
  private static final BeanStoreRegistry INSTANCE =
          new BeanStoreRegistry();

  public static BeanStoreRegistry instance() {
    return INSTANCE;
  }
  private final Lock STORE_LOCK = new ReentrantLock();
  private final HashMap<String, JEDatabase> STORES =
          new HashMap<String, JEDatabase>();

  public BeanStore get(String name) {
    if (name == null) {
      throw new IllegalArgumentException("BeanStore name cannot be null");
    }
    BeanStore result = null;
    STORE_LOCK.lock();
    try {
      JEDatabase instance = STORES.get(name);
      // If open throws, nothing is put in the map and the lock is still released, so a later call
      // retries.
      if (instance == null) {
        instance = new JEDatabase();
        instance.open(name);
        STORES.put(name, instance);
      }
      result = instance;
    } finally {
      STORE_LOCK.unlock();
    }
    return result;
  }

  public void close() {
    STORE_LOCK.lock();
    try {
      for (JEDatabase b : STORES.values()) {
        try {
          b.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      STORES.clear();
    } finally {
      STORE_LOCK.unlock();
    }
  }
}
