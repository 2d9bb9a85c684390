/*
 * Carries a single script id for drag and drop. The script id flavor is the only one it offers or
 * accepts.
 */
package it.beltevo.jupiter.modules.basic.scriptmanager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ScriptIdTransferable implements Transferable {
    private final String SCRIPT_ID;

    public static ScriptIdTransferable newInstance( String scriptId ){
	return new ScriptIdTransferable( scriptId );
    }
    protected ScriptIdTransferable( String scriptId ){
	this.SCRIPT_ID = scriptId;
    }

    public DataFlavor[] getTransferDataFlavors() {
	return new DataFlavor[]{ ScriptIdDataFlavor.INSTANCE };
    }

    /**
     * Uses instanceof rather than equals, so any ScriptIdDataFlavor instance matches, while a
     * plain DataFlavor with the same MIME type does not.
     */
    public boolean isDataFlavorSupported( DataFlavor flavor ) {
	 return flavor instanceof ScriptIdDataFlavor;
    }

    public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException {
	if( isDataFlavorSupported( flavor ) )
	    return SCRIPT_ID;
	// Any other flavor is refused with UnsupportedFlavorException, as the Transferable contract
	// requires.
	throw new UnsupportedFlavorException( flavor );
    }
}
