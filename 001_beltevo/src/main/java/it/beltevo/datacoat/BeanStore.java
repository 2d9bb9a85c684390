/*
 * Contract for saving, loading, deleting and scanning beans by id.
 */
package it.beltevo.datacoat;

public interface BeanStore {

  void store(Object bean, String id);

  <T> T load(String id, Class<T> type);

  void delete(String id);

  <R, V> R foreach(Class<V> type, Function<R, V> fun);
}
