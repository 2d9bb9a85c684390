/*
 * Data flavor that labels a dragged tree node id string for the scene graph viewer.
 */
package it.beltevo.jupiter.modules.basic;

import java.awt.datatransfer.DataFlavor;

class IDDataFlavor extends DataFlavor
{
	final SceneGraphViewerImpl viewer;
	IDDataFlavor(SceneGraphViewerImpl e) {
		super(String.class, "tnode id");
		viewer = e;
	}
}
