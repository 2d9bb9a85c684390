/*
 * Swing label that shows an image icon and keeps the ImageArchiveImage behind it, titled with that
 * image's name.
 */
package it.beltevo.jupiter.modules.basic.imagearchive;

import it.beltevo.jupiter.uicomponents.LabeledBorder;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageArchiveIcon extends JLabel
{
	public static ImageArchiveIcon newInstance(ImageIcon icon, ImageArchiveImage data)
	{
		return new ImageArchiveIcon(icon, data);
	}

	private ImageArchiveImage imageData;

	protected ImageArchiveIcon(ImageIcon icon, ImageArchiveImage data)
	{
		super(icon);
		this.imageData=data;
		this.setBorder(LabeledBorder.newInstance(data.getName(), 8));
	}

	public ImageArchiveImage getImageData()
	{
		return this.imageData;
	}

	/**
	 * Swapping the data also retitles the border, then lays out and repaints again since the new
	 * title may change the label's size.
	 */
	public void setImageData(ImageArchiveImage data)
	{
		this.imageData=data;
		this.setBorder(LabeledBorder.newInstance(data.getName(), 8));
		this.revalidate();
		this.repaint();
	}
}
