/*
 * Data flavor for dragging collections of render-state wrappers, with separate shared instances
 * for the drag and drop roles.
 */
package it.beltevo.jupiter.uicomponents;

import java.awt.datatransfer.DataFlavor;
import java.util.Collection;

public class WrapperListDataFlavor extends DataFlavor
{
  /**
   * Both instances share one class and name, so only identity tells them apart.
   */
  public static final WrapperListDataFlavor DRAG_FLAVOR = new WrapperListDataFlavor();

  public static final WrapperListDataFlavor DROP_FLAVOR = new WrapperListDataFlavor();

  public static WrapperListDataFlavor newInstance()
  {
    return new WrapperListDataFlavor();
  }

  protected WrapperListDataFlavor()
  {
    super(Collection.class, "RSWrapper List");
  }
}
