/*
 * Round-trips simple beans through a BeanStore obtained by name from BeanStoreRegistry, covering
 * store, load, delete, typed iteration and reopening after close, with the store directory wiped
 * before and after.
 */
package it.beltevo.datacoat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BeanStoreTest {

  /**
   * A bean with a String, a nullable Boolean and a byte array, to check that each type
   * round-trips.
   */
  public static class Item {

    private String name;
    private Boolean flag;
    private byte[] data;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public Boolean getFlag() {
      return flag;
    }

    public void setFlag(Boolean flag) {
      this.flag = flag;
    }

    public byte[] getData() {
      return data;
    }

    public void setData(byte[] data) {
      this.data = data;
    }
  }

  private static final String NAME = "datacoattest";

  private static Item item(String name, Boolean flag) {
    Item i = new Item();
    i.setName(name);
    i.setFlag(flag);
    i.setData(new byte[] {1, 2, 3});
    return i;
  }

  /** The store directory sits beside the classes; it is removed so no run sees another's data. */
  private static void deleteStoreDir() {
    File dir = PathFinder.getInstance().getRelativeFile(NAME);
    if (dir.exists()) {
      // Only the directory's direct entries are deleted; File.delete then removes the directory
      // only if it is empty.
      for (File f : dir.listFiles()) {
        f.delete();
      }
      dir.delete();
    }
  }

  @Test
  void storesLoadsDeletesIteratesByTypeAndSurvivesReopen() {
    deleteStoreDir();
    try {
      BeanStore store = BeanStoreRegistry.instance().get(NAME);
      store.store(item("a", true), "1");
      store.store(item("b", null), "2");
      store.store(item("c", false), "3");
      // A plain Object under key "4": foreach over Item skips it, while loading it as Item later
      // yields an Item with a null name.
      store.store(new Object(), "4");
      assertEquals("b", store.load("2", Item.class).getName());
      assertNull(store.load("2", Item.class).getFlag());
      store.delete("2");
      assertNull(store.load("2", Item.class));

      final List<String> names = new ArrayList<String>();
      // The callback collects names; a null return moves on and a non-null one becomes foreach's
      // result. "a" (flag true) gives null, and "c" (flag false) gives "c".
      assertEquals("c", store.foreach(Item.class, (Item i) -> {
        names.add(i.getName());
        return i.getFlag() ? null : i.getName();
      }));
      assertEquals(List.of("a", "c"), names);

      // Closing and reopening shows the data was persisted, not just cached.
      BeanStoreRegistry.instance().close();
      store = BeanStoreRegistry.instance().get(NAME);
      Item a = store.load("1", Item.class);
      assertEquals(Boolean.TRUE, a.getFlag());
      assertArrayEquals(new byte[] {1, 2, 3}, a.getData());
      assertNull(store.load("4", Item.class).getName());
    } finally {
      // The registry is closed before the delete so the store no longer uses the directory.
      BeanStoreRegistry.instance().close();
      deleteStoreDir();
    }
  }
}
