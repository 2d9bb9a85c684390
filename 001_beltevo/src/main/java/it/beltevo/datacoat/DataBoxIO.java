/*
 * Converts between JavaBeans and DataBox records by JavaBeans introspection, copying each property
 * by name except "class". getDataBox also records the bean's runtime class name and id, and
 * getBeanInstance rebuilds a bean of the requested type from those values.
 */
package it.beltevo.datacoat;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

class DataBoxIO {

  /**
   * The type needs a no-argument constructor for newInstance; any failure, from construction or a
   * setter, is rethrown wrapped in a RuntimeException.
   */
  public <T> T getBeanInstance(DataBox data, Class<T> beanType) {
    try {
      T instance = beanType.newInstance();
      BeanInfo info = Introspector.getBeanInfo(beanType);
      for (PropertyDescriptor p : info.getPropertyDescriptors()) {
        String fieldName = p.getName();
        // Every object has a read-only "class" property from getClass, so it is never copied.
        if (!fieldName.equals("class")) {
          Method write = p.getWriteMethod();
          Object value = data.get(fieldName);
          // Properties without a setter are left as the constructor set them.
          if (write != null) {
            write.invoke(instance, value);
          }
        }
      }
      return instance;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Uses getClass().getName(), so a subclass instance is recorded under the subclass name, not the
   * declared type.
   */
  public DataBox getDataBox(Object beanInstance, String id) {
    try {
      DataBox box = new DataBox();
      box.setFullyQualifiedTypeName(beanInstance.getClass().getName());
      box.setId(id);
      BeanInfo info = Introspector.getBeanInfo(beanInstance.getClass());
      for (PropertyDescriptor p : info.getPropertyDescriptors()) {
        String fieldName = p.getName();
        if (!fieldName.equals("class")) {
          Method read = p.getReadMethod();
          Object value = read.invoke(beanInstance);
          box.set(fieldName, value);
        }
      }
      return box;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
}
