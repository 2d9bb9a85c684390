/*
 * Carries one ImageArchiveImage through drag and drop or the clipboard under the image-archive
 * flavor.
 */
package it.beltevo.jupiter.modules.basic.imagearchive;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class ImageArchiveTransferable implements Transferable
{
	public static ImageArchiveTransferable newInstance(ImageArchiveImage image)
	{
		return new ImageArchiveTransferable(image);
	}
	
	private ImageArchiveImage data;
	
	protected ImageArchiveTransferable(ImageArchiveImage image)
	{
		this.data=image;
	}
	
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { ImageArchiveDataFlavor.newInstance() };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Tests by type, not identity, so the fresh flavor made by getTransferDataFlavors,
		// INSTANCE and any other ImageArchiveDataFlavor all match; any other flavor makes
		// getTransferData throw.
		return flavor instanceof ImageArchiveDataFlavor;
	}

	public ImageArchiveImage getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if(flavor instanceof ImageArchiveDataFlavor)
			return this.data;
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
