/*
 * Transferable that carries a copied list of render-state wrappers under one specific
 * WrapperListDataFlavor instance, plus an optional string id served under the static uidFlavor.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class WrapperListTransferable implements Transferable
{

  public static DataFlavor uidFlavor = new DataFlavor(String.class, "RSPack UID");

  public static WrapperListTransferable newInstance(Collection<RenderStateDataWrapper> data, WrapperListDataFlavor flavor)
  {
    return new WrapperListTransferable(data, flavor);
  }

  public static WrapperListTransferable newInstance(String uid, Collection<RenderStateDataWrapper> data, WrapperListDataFlavor flavor)
  {
    return new WrapperListTransferable(uid, data, flavor);
  }
  private final ArrayList<RenderStateDataWrapper> DATA;

  private final WrapperListDataFlavor FLAVOR;

  private final String UID;

  protected WrapperListTransferable(String uid, Collection<RenderStateDataWrapper> data, WrapperListDataFlavor flavor)
  {
    // Copies the collection, so later changes to the caller's collection don't reach this
    // transfer; a null collection throws here.
    DATA = new ArrayList<RenderStateDataWrapper>(data);
    FLAVOR = flavor;
    UID = uid;
  }

  protected WrapperListTransferable(Collection<RenderStateDataWrapper> data, WrapperListDataFlavor flavor)
  {
    DATA = new ArrayList<RenderStateDataWrapper>(data);
    FLAVOR = flavor;
    // Without a uid, a request for uidFlavor returns null.
    UID = null;
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[]
            {
              FLAVOR
            };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    // Identity rather than DataFlavor.equals: DRAG_FLAVOR and DROP_FLAVOR have the same MIME type
    // and would compare equal, so == is what separates them.
    return flavor == FLAVOR;
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
  {
    // The uid check comes first; getTransferDataFlavors doesn't list uidFlavor, so only code
    // holding the static field asks for it.
    if (flavor == uidFlavor)
      return UID;
    // Returns the internal list itself, not a copy.
    if (isDataFlavorSupported(flavor))
      return DATA;
    else
      throw new UnsupportedFlavorException(flavor);
  }
}
