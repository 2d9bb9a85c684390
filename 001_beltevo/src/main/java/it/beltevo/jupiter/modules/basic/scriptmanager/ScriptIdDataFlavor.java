/*
 * Shared data flavor that marks a drag-and-drop payload as a script id, carried as a String.
 */
package it.beltevo.jupiter.modules.basic.scriptmanager;

import java.awt.datatransfer.DataFlavor;

public class ScriptIdDataFlavor extends DataFlavor{
    public static ScriptIdDataFlavor INSTANCE = newInstance();

    public static ScriptIdDataFlavor newInstance(){
	return new ScriptIdDataFlavor();
    }

    protected ScriptIdDataFlavor(){
	super( String.class, "Archivec Script Id" );
    }
}
