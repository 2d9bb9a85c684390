package it.beltevo.datacoat;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

import java.util.HashMap;

/**
 * One stored bean: its id, its type name (the secondary key JEDatabase walks by type) and the
 * values of its properties by name.
 */
@Entity
class DataBox {

  @PrimaryKey
  private String id;

  @SecondaryKey(relate = Relationship.MANY_TO_ONE)
  private String fullyQualifiedTypeName;

  private HashMap<String, Object> values = new HashMap<String, Object>();

  public void setId(String id) {
    this.id = id;
  }

  public void setFullyQualifiedTypeName(String fullyQualifiedTypeName) {
    this.fullyQualifiedTypeName = fullyQualifiedTypeName;
  }

  public void set(String name, Object value) {
    values.put(name, value);
  }

  public Object get(String name) {
    return values.get(name);
  }
}
