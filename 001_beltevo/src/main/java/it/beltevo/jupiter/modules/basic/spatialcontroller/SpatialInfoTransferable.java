/*
 * Wraps one String for AWT data transfer, offering a single flavor and returning the stored string
 * unchanged. Flavor checks use instanceof, so any SpatialInfoDataFlavor object is accepted, not
 * only INSTANCE. Every other flavor makes getTransferData throw UnsupportedFlavorException.
 */
package it.beltevo.jupiter.modules.basic.spatialcontroller;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class SpatialInfoTransferable implements Transferable {
    
    private final String SPATIAL_UID;
    
    public static SpatialInfoTransferable newInstance(String spatialUid) {
        return new SpatialInfoTransferable(spatialUid);
    }
    
    protected SpatialInfoTransferable(String uid) {
        SPATIAL_UID = uid;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{SpatialInfoDataFlavor.INSTANCE};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor instanceof SpatialInfoDataFlavor;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if(flavor instanceof SpatialInfoDataFlavor) {
            return SPATIAL_UID;
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
    
}
