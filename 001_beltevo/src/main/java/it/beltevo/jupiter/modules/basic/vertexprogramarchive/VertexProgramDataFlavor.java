/*
 * Provides the single flavor object, FLAVOR, for VertexProgramData transfers; the private
 * constructor prevents other instances.
 */
package it.beltevo.jupiter.modules.basic.vertexprogramarchive;

import java.awt.datatransfer.DataFlavor;

public class VertexProgramDataFlavor extends DataFlavor {
    public static final DataFlavor FLAVOR = new VertexProgramDataFlavor();
    
    private VertexProgramDataFlavor() {
        super(VertexProgramData.class, "Vertex Program Data");
    }
}
