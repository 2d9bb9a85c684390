/*
 * Shows an 80x80 thumbnail of a texture's image for one skybox face and lets the user change that
 * image by drag and drop. setTextureData() wraps a Texture and loads its thumbnail from the image
 * archive. It must run before a drop, because a drop writes the dropped image's uid into that
 * wrapper. Each drop then fires an event carrying this viewer. A right click turns only the
 * thumbnail a quarter turn, and the texture data is left unchanged.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.image.Texture;
import com.jme.scene.Skybox;

import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveDataFlavor;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class TextureViewer extends BasicDataEventSource {

	private TextureDataWrapper textureData;

	private JComponent component;

	private JLabel imageLabel = new JLabel();

	/**
	 * The thumbnail on screen. It is null until an image is loaded or dropped, and each rotation
	 * replaces it.
	 */
	private BufferedImage image;

	/**
	 * Only stored and handed back by getFace(), so the caller can tell which face this viewer
	 * shows.
	 */
	private Skybox.Face face;

	public TextureViewer(String title, Skybox.Face face) {
		this.face = face;

		imageLabel.setPreferredSize(new Dimension(80, 80));
		imageLabel.setMinimumSize(new Dimension(80, 80));
		imageLabel.setBackground(Color.BLACK);
		imageLabel.setOpaque(true);
		imageLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					rotate();
				}
			}

		});

		component = imageLabel;

		new DropTarget(imageLabel,
				new DropTargetAdapter() {
					@Override
					public void drop(DropTargetDropEvent e) {
						// Only drops of the archive's own flavor are handled. Any other drop is
						// ignored.
						if (e
								.isDataFlavorSupported(ImageArchiveDataFlavor.INSTANCE)) {
							e.acceptDrop(DnDConstants.ACTION_LINK);
							ImageArchiveImage imageData = Utils
									.getTransferData(ImageArchiveImage.class, e
											.getTransferable(),
											ImageArchiveDataFlavor.INSTANCE);
							TextureViewer.this.image = Utils.imageFromBytes(imageData.getData(), 80, 80);
							imageLabel.setIcon(new ImageIcon(TextureViewer.this.image));
							// The texture keeps only the archive uid of the image, not its bytes.
							textureData.setImageLocation(imageData.getUid());
							e.dropComplete(true);
							DataEvent event = DataEvent.newInstance();
							// The event carries this viewer under TextureViewer.class. Listeners
							// read the new location through getTextureData().
							event.set(TextureViewer.class, TextureViewer.this);
							fireEvent(event);
						}
					}
				});
	}

	public void rotate() {
		// nothing to rotate until an image is shown
		if (image == null)
			return;
		AffineTransform tx = new AffineTransform();
		// Turns the image by PI/2 about its centre, so an 80x80 image maps onto the same 80x80
		// area.
		tx.rotate(Math.PI / 2, image.getWidth()/2, image.getHeight()/2);

		AffineTransformOp op = new AffineTransformOp(tx,
				AffineTransformOp.TYPE_BILINEAR);

		// With a null destination, filter() returns a new image, which becomes the current
		// thumbnail.
		image = op.filter(image, null);
		imageLabel.setIcon(new ImageIcon(image));
		imageLabel.repaint();
	}

	public Skybox.Face getFace() {
		return this.face;
	}

	public void setTextureData(Texture texture, ImageArchiveModule archive) {
		this.textureData = TextureDataWrapper.newInstance(texture);
		DebugPrinter.print(this, textureData.getImageLocation());
		String imageId = textureData.getImageLocation();
		// A texture with no image location leaves the thumbnail as it was and only logs the
		// texture's own location.
		if (imageId != null) {
			ImageArchiveImage imageData = archive.getImage(imageId);
			this.image = Utils.imageFromBytes(imageData.getData(), 80, 80);
			this.imageLabel.setIcon(new ImageIcon(this.image));
			imageLabel.repaint();
		} else {
			DebugPrinter.print(this,
					"No image location for texture "
							+ texture.getImageLocation());
		}
	}

	public TextureDataWrapper getTextureData() {
		return textureData;
	}

	public JComponent getComponent() {
		return component;
	}

}
