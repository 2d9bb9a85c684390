/*
 * Drag-and-drop flavor for ImageArchiveImage objects; INSTANCE is shared, and newInstance makes
 * further equal flavors of the same class.
 */
package it.beltevo.jupiter.modules.basic.imagearchive;

import java.awt.datatransfer.DataFlavor;

public class ImageArchiveDataFlavor extends DataFlavor
{
	public static final ImageArchiveDataFlavor INSTANCE=new ImageArchiveDataFlavor();

	public static ImageArchiveDataFlavor newInstance()
	{
		return new ImageArchiveDataFlavor();
	}
	
	protected ImageArchiveDataFlavor()
	{
		super(ImageArchiveImage.class, "ImageArchiveImage");
	}
}
