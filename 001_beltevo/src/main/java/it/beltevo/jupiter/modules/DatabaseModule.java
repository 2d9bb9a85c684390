/*
 * Application module contract for a keyed object store split into named keyspaces: objects are
 * stored, deleted and loaded by keyspace and key, and foreach passes each value of the given class
 * in a keyspace to a Function1 accumulator and returns a result of type R.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.ds.Function1;
import it.beltevo.jupiter.framework.ApplicationModule;

public interface DatabaseModule extends ApplicationModule {

    public void store(final String keyspace, final Object object, final String key);

    public void delete(final String keyspace, final String key);

    public <T> T load(final String keyspace, final String key, final Class<T> clazz);

    public <V, R> R foreach(final String keyspace, final Class<V> clazz, final Function1<V, R> accumulator);

}
