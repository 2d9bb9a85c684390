/*
 * Carries a model uid String through drag and drop, under a flavor whose declared class is
 * ModelData.
 */
package it.beltevo.jupiter.modules.basic.modelarchivemanager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ModelDataTransferable implements Transferable
{
	public static final DataFlavor modelTokenDataFlavor=new DataFlavor(ModelData.class, "modeldata");
	
	public static ModelDataTransferable newInstance(String data)
	{
		return new ModelDataTransferable(data);
	}
	
	private String data;
	
	protected ModelDataTransferable(String data)
	{
		this.data=data;
	}
	
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { ModelDataTransferable.modelTokenDataFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Matched by identity, so only this static flavor is accepted, which is the one GroupMenu
		// queries with.
		return flavor==ModelDataTransferable.modelTokenDataFlavor;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		// Returns the String whatever flavor is asked; GroupMenu casts it to the model uid.
		return this.data;
	}
}
