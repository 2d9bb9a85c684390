/*
 * Builds a normal-map style bump map from an image and wraps it in a Swing panel with a preview, a
 * height slider and drag support. getUIController stores the image and calls process, which runs
 * createBumpmap on a SwingWorker; releasing the slider does the same with the new scale.
 * createBumpmap greys the image, then generateBumpPixel turns central height differences from
 * getHeight into a unit normal that vectorToColor packs into an ARGB pixel. The newest finished
 * map lands in currentBumpmap, which a drag from the preview hands over.
 */
package it.beltevo.jupiter.modules.basic.imagearchive;

import com.jme.math.FastMath;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;

import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.uicomponents.LabeledBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.color.ColorSpace;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.Popup;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BumpMapGenerator
{
	/**
	 * BumpMapTransferable matches this flavor by identity, so a drop target must query with this
	 * same object.
	 */
	public static final DataFlavor bumpMapFlavor=new DataFlavor(Object.class, "BumpMap Transfer");

	private static class BumpMapTransferable implements Transferable
	{
		private final BufferedImage data;

		BumpMapTransferable(BufferedImage data)
		{
			this.data=data;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { bumpMapFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavor==bumpMapFlavor;
		}

		@Override
		public Object getTransferData(DataFlavor flavor)
		{
			// Returns the image whatever flavor is passed in.
			return data;
		}
	}

	public static BumpMapGenerator newInstance()
	{
		return new BumpMapGenerator();
	}

	/**
	 * Scratch vectors shared by every generateBumpPixel call so no vector is allocated per pixel;
	 * S and T hold the x and y slopes and N the normal.
	 */
	private final Vector3f S=new Vector3f(), T=new Vector3f(), N=new Vector3f(), ST=new Vector3f();
	private final ColorRGBA COLOR_OP=new ColorRGBA();
	private JPanel panel;
	private JLabel previewScreen;
	/**
	 * Values run from 1 to 1000, default 10; dividing by 10000 gives a height scale of 0.0001 to
	 * 0.1, default 0.001.
	 */
	private JSlider heightSlider=new JSlider(1, 1000, 10);
	private Popup popup;
	private BufferedImage currentImage, currentBumpmap;
	private int generation;

	protected BumpMapGenerator()
	{
		this.heightSlider.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Skips the events fired while the knob is dragged, so one map is built per
				// release, not per step.
				if(!BumpMapGenerator.this.heightSlider.getValueIsAdjusting())
					BumpMapGenerator.this.process(BumpMapGenerator.this.currentImage, BumpMapGenerator.this.heightSlider.getValue()/10000.0f);
			}
		});
		Hashtable<Integer, JComponent> labels=new Hashtable<Integer, JComponent>();
		labels.put(1, new JLabel("Min"));
		labels.put(1000, new JLabel("Max"));
		this.heightSlider.setLabelTable(labels);
		this.heightSlider.setPaintLabels(true);
		this.heightSlider.setOrientation(JSlider.VERTICAL);
		this.previewScreen=new JLabel();
		this.previewScreen.setBorder(LabeledBorder.newInstance("Preview", 10));
		JScrollPane previewScreenScroller=new JScrollPane(this.previewScreen);
		previewScreenScroller.setPreferredSize(new Dimension(300, 300));
		this.panel=new JPanel(new BorderLayout());
		JComponent dragHint=Utils.newDragHint("You can drop this image in the <font color=red>Image Archive</font> display or tree", Color.yellow, 2);
		this.panel.add(dragHint, BorderLayout.NORTH);
		this.panel.add(previewScreenScroller);
		// On the preview: its scroll pane takes the presses over it, so the panel never sees them.
		DragSource.getDefaultDragSource().
			createDefaultDragGestureRecognizer(this.previewScreen, DnDConstants.ACTION_LINK,
					new DragGestureListener()
					{
						@Override
						public void dragGestureRecognized(DragGestureEvent dge)
						{
							BumpMapGenerator.this.panelDragEventPerformed(dge);
						}
					});
		JPanel sliderContainer=new JPanel(new GridLayout(1, 1));
		sliderContainer.add(this.heightSlider);
		sliderContainer.setBorder(LabeledBorder.newInstance("Height", 10));
		this.panel.add(sliderContainer, BorderLayout.WEST);
		this.panel.setBorder(LabeledBorder.newInstance("BumpMap Builder", 10));
	}

	public Component getUIController(BufferedImage image)
	{
		this.currentImage=image;
		Insets insets=this.previewScreen.getInsets();
		this.previewScreen.setPreferredSize(new Dimension(image.getWidth()+insets.left+insets.right, image.getHeight()+insets.top+insets.bottom));
		this.panel.revalidate();
		this.process(image, this.heightSlider.getValue()/10000.0f);
		return this.panel;
	}

	private void panelDragEventPerformed(DragGestureEvent e)
	{
		// Hands over the bump map of the latest request that finished. This is null until the
		// first worker completes.
		e.startDrag(DragSource.DefaultLinkDrop, new BumpMapTransferable(this.currentBumpmap));
	}

	private void process(final BufferedImage source, final float heightScale)
	{
		// Each request takes a new number; done() drops the result when a later request has
		// started since, so a slow older worker cannot overwrite a newer preview.
		final int gen=++generation;
		new SwingWorker<BufferedImage, BufferedImage>()
		{
			@Override
			protected BufferedImage doInBackground() throws Exception
			{
				return createBumpmap(source, heightScale);
			}

			@Override
			protected void done()
			{
				if(gen!=generation)
					return;
				try
				{
					// get() rethrows a failure in doInBackground wrapped in an exception; it is
					// printed and the previous map and preview stay.
					currentBumpmap=this.get();
					previewScreen.setIcon(new ImageIcon(currentBumpmap));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Synchronized because the scratch vectors and COLOR_OP are instance fields and several
	 * workers may run at once when the slider is released repeatedly.
	 */
	public synchronized BufferedImage createBumpmap(BufferedImage sourceImage, float heightScale)
	{
		BufferedImage heightMap=new BufferedImage(sourceImage.getWidth(), sourceImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		ColorConvertOp gscale=new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		// After the grey conversion into an ARGB image, red, green and blue carry the same level,
		// which getHeight reads from the low byte.
		gscale.filter(sourceImage, heightMap);

		BufferedImage bumpMap=new BufferedImage(sourceImage.getWidth(), sourceImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for(int x=0;x<bumpMap.getWidth();x++)
			for(int y=0;y<bumpMap.getHeight();y++)
				bumpMap.setRGB(x, y, this.generateBumpPixel(heightMap, x, y, heightScale));
		return bumpMap;
	}

	public int generateBumpPixel(BufferedImage image, int x, int y, float heightScale)
	{
		// S
		S.x=1.0f; S.y=0.0f;
		// Central difference across two pixels: with heights 100 on the left and 140 on the right
		// and scale 0.001, S.z is 0.14 - 0.1 = 0.04.
		S.z=heightScale*this.getHeight(image, x+1, y)-heightScale*this.getHeight(image, x-1, y);
		// T
		T.x=0.0f; T.y=1.0f;
		T.z=heightScale*this.getHeight(image, x, y+1)-heightScale*this.getHeight(image, x, y-1);
		// N, normalized by its length
		float den=FastMath.sqrt(S.z*S.z+T.z*T.z+1);
		N.x=-S.z; N.y=-T.z; N.z=1.0f;
		// den is at least 1, so the division is always defined; for S.z 0.04 and T.z 0, den is
		// about 1.0008 and N about (-0.03997, 0, 0.9992).
		N.divideLocal(den);

		return this.vectorToColor(N.x, N.y, N.z);
	}

	private float getHeight(BufferedImage image, int x, int y)
	{
		// Clamps to the edge, so at x 0 the left neighbour is the pixel itself and the slope there
		// uses only one side.
		if(x<0)
			x=0;
		else if(x>=image.getWidth())
			x=image.getWidth()-1;
		if(y<0)
			y=0;
		else if(y>=image.getHeight())
			y=image.getHeight()-1;
		// Height is the blue byte, 0 to 255.
		return image.getRGB(x, y)&0xFF;
	}

	/**
	 * A flat area, N (0, 0, 1), becomes red and green 0.5 and blue 1, the usual pale blue of a
	 * normal map.
	 */
	public int vectorToColor(float x, float y, float z)
	{
		// Value scales from [-1, 1] to [0, 1] is ( (N.v + 1) / 2)
		COLOR_OP.set((x+1)/2.0f, (y+1)/2.0f, (z+1)/2.0f, 1);
		return COLOR_OP.asIntARGB();
	}

	public static void main(String[] args) throws IOException
	{
		BufferedImage in=ImageIO.read(new File("z:\\test.jpg"));
		BufferedImage out=new BumpMapGenerator().createBumpmap(in, 0.01f);
		ImageIO.write(out, "png", new File("z:\\bump.png"));
	}
}
