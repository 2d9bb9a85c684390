/*
 * Wraps one tree node id string for drag and drop, offering only the flavor it was given while
 * accepting any IDDataFlavor on retrieval.
 */
package it.beltevo.jupiter.modules.basic;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class IDTransferable implements Transferable
{
	final String ID;
	final IDDataFlavor flavor;
	final SceneGraphViewerImpl viewer;
	IDTransferable(SceneGraphViewerImpl e, String ID, IDDataFlavor flavor)
	{
		viewer = e;
		this.flavor = flavor;
		this.ID = ID;
	}
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { flavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Any IDDataFlavor instance passes, not only the stored one, so a flavor built by another
		// viewer instance also matches.
		return (flavor instanceof IDDataFlavor);
	}

	/**
	 * Returns the id string itself; any other flavor raises UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
	{
		if (isDataFlavorSupported(flavor))
		{
			return ID;
		}
		else
		{
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
