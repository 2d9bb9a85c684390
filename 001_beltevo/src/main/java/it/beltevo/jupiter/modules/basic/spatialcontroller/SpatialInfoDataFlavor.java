/*
 * Describes transferred data as a String, with INSTANCE as a ready-made shared flavor object.
 */
package it.beltevo.jupiter.modules.basic.spatialcontroller;

import java.awt.datatransfer.DataFlavor;

public class SpatialInfoDataFlavor extends DataFlavor {
    
    public static final SpatialInfoDataFlavor INSTANCE = new SpatialInfoDataFlavor();
    
    public SpatialInfoDataFlavor() {
        super(String.class, "Spatial UID");
    }
    
}
