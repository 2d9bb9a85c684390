/*
 * Offers a VertexProgramData for AWT data transfer under VertexProgramDataFlavor.FLAVOR only. The
 * value handed out is the result of createCopy() taken at construction, not the caller's object,
 * and every getTransferData call returns that same object.
 */
package it.beltevo.jupiter.modules.basic.vertexprogramarchive;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class VertexProgramDataTransferable implements Transferable {
    
    private VertexProgramData data;
    
    public static VertexProgramDataTransferable newInstance(VertexProgramData data) {
        return new VertexProgramDataTransferable(data);
    }

    protected VertexProgramDataTransferable(VertexProgramData data) {
        this.data = data.createCopy();
    }
    
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {VertexProgramDataFlavor.FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Compared by identity, so only the FLAVOR object matches; another DataFlavor with the
        // same MIME type is rejected.
        return (flavor == VertexProgramDataFlavor.FLAVOR);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if( flavor != VertexProgramDataFlavor.FLAVOR ) {
            throw new UnsupportedFlavorException(flavor);
        }
        else {
            return data;
        }
    }
}
