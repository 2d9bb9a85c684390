/*
 * Builds a Swing panel for a terrain editor and reports every user action to listeners as a
 * DataEvent. The top part holds geometry tools: a peak toggle, eight image brush toggles and a
 * strength slider. The lower part holds appearance tools: alpha and size spinners, plus an area
 * where dropped archive images become paint buttons. Each handler tags its event with an Event
 * constant, stores a payload keyed by class, and fires it through the one shared
 * BasicDataEventSource. Every toggle, including paint buttons added later, joins one ButtonGroup,
 * so only one tool is selected at a time. A right-click stores the pressed paint button in
 * popupSource before the popup shows, and the Fill, Clear and Delete menu actions read that field.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.event.UnicastDataEventSource;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveDataFlavor;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.tools.TerrainEditorBrush;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Callers get instances from newInstance, put getComponent's panel in their UI, and subscribe
 * through the two listener methods.
 */
public class TerrainEditorPanel implements UnicastDataEventSource {
	public static TerrainEditorPanel newInstance() {
		return new TerrainEditorPanel();
	}

	/**
	 * Payloads by constant: SET_STRENGTH carries a Float, MODE_BRUSH a TerrainEditorBrush, and
	 * MODE_PAINT, FILL_LAYER, CLEAR_LAYER and DELETE_LAYER a String image UID. CREATE_LAYER
	 * carries an ImageArchiveImage, SET_SIZE and SET_ALPHA an Integer, and MODE_PEAK only its tag.
	 */
	public enum Event {
		MODE_PEAK, MODE_BRUSH, SET_STRENGTH,// CHANGE SLIDER
		MODE_PAINT, FILL_LAYER, CLEAR_LAYER, DELETE_LAYER, CREATE_LAYER, SET_SIZE, SET_ALPHA
	}

	/**
	 * Keeps the loaded image so brushButtonEventPerformed can build a brush from it; the
	 * constructor later overrides the 34x34 preferred size with 32x32.
	 */
	class ImageButton extends JToggleButton {
		BufferedImage image;

		ImageButton(String fileName) {
			image = Utils.loadImage(fileName);
			setIcon(new ImageIcon(image));
			setPreferredSize(new Dimension(34, 34));
		}
	}

	/**
	 * Array order sets each brush's position in the tool grid.
	 */
	private ImageButton buttons[] = { new ImageButton("halo16x16_light.png"),
			new ImageButton("halo16x16_strong.png"),
			new ImageButton("halo8x8.png"), new ImageButton("rough01.png"),
			new ImageButton("road_up.png"), new ImageButton("road_left.png"),
			new ImageButton("square001.png"),
			new ImageButton("small_cross.png") };
	/**
	 * Single event source behind every handler in this class and behind the public listener
	 * methods.
	 */
	private BasicDataEventSource des = BasicDataEventSource.newInstance();
	private JComponent component;

	/**
	 * Shared by the peak, brush and paint toggles so that selecting one deselects the others.
	 */
	private ButtonGroup controlsGroup = new ButtonGroup();
	/**
	 * Set by createTileDropArea during construction; addPaintButton, clearPaintButtons and the
	 * delete action all add to or remove from it.
	 */
	private JComponent tileButtonArea;

	protected TerrainEditorPanel() {
		setupPaintButtonPopupMenu();
		// STRENTH SLIDER
		final JSlider strengthController = new JSlider(1, 100, 10);
		strengthController.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Fires only once the drag ends, giving one event per adjustment; the value is
				// scaled by 1/100, so 10 becomes 0.1 and 100 becomes 1.0.
				if (!strengthController.getValueIsAdjusting()) {
					float value = strengthController.getValue() / 100f;
					DataEvent event = DataEvent.newInstance();
					event.set(Event.class, Event.SET_STRENGTH);
					event.set(Float.class, value);
					des.fireEvent(event);
				}
			}
		});
		// PEAK BUTTON
		JToggleButton peak = new JToggleButton(new ImageIcon(getClass()
				.getResource("/resources/14_selectnodes.png")));
		peak.setPreferredSize(new Dimension(32, 32));
		controlsGroup.add(peak);
		// BRUSHES BUTTON
		ActionListener brushListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				brushButtonEventPerformed(e.getSource());
			}
		};
		// A single brushListener serves all eight buttons and tells them apart by the event
		// source.
		for (ImageButton b : buttons) {
			controlsGroup.add(b);
			b.addActionListener(brushListener);
			b.setPreferredSize(new Dimension(32, 32));
			b.setMinimumSize(new Dimension(32, 32));
		}
		// Peak starts selected, but no MODE_PEAK event is sent here, because its action listener
		// is attached only at the end of the constructor.
		peak.setSelected(true);
		// INTERFACE LAYOUT
		JPanel top = new JPanel(new GridLayout(1, 1));
		top.setBorder(new TitledBorder("Strength"));
		top.add(strengthController);
		GridBagPanel container = new GridBagPanel();
		container.insets(4, 4, 4, 4);
		container.cell(0, 0).add(peak);
		// Peak takes column 0 of row 0, so brushes fill columns 1 to 4 and then wrap. Buttons 0 to
		// 3 land at x 1..4 of row 0, and buttons 4 to 7 land at x 0..3 of row 1.
		int x = 1, y = 0;
		for (int i = 0; i < buttons.length; i++) {
			container.cell(x, y).add(buttons[i]);
			if (++x == 5) {
				x = 0;
				y++;
			}
		}
		container.newRow().closeVertical();
		JPanel topGroup = new JPanel(new BorderLayout());
		topGroup.add(top, BorderLayout.NORTH);
		topGroup.add(container.getComponent(), BorderLayout.CENTER);
		topGroup.setBorder(LabeledBorder.newInstance("Geometry Editor", 8));
		JPanel splatPanel = new JPanel(new BorderLayout());
		splatPanel.setBorder(LabeledBorder.newInstance("Appearance Editor", 8));
		JPanel tileScreen = new JPanel(TableLayout.newInstance());
		splatPanel.add(tileScreen, BorderLayout.CENTER);
		// Must run before any addPaintButton call, because it sets tileButtonArea.
		createTileDropArea(tileScreen);
		createTileBrushComponent(splatPanel);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(topGroup, BorderLayout.NORTH);
		panel.add(splatPanel, BorderLayout.CENTER);
		// HOOK UP THE PEAK
		peak.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DataEvent event = DataEvent.newInstance();
				event.set(Event.class, Event.MODE_PEAK);
				des.fireEvent(event);
			}
		});
		this.component = panel;
	}

	private void createTileBrushComponent(JPanel panel) {
		// Alpha ranges 0 to 255 in steps of 5, starting at 255; size ranges 1 to 3 in steps of 1,
		// starting at 1.
		SpinnerNumberModel alphaModel = new SpinnerNumberModel(255, 0, 255, 5);
		JSpinner alphaSpinner = new JSpinner(alphaModel);
		SpinnerNumberModel sizeModel = new SpinnerNumberModel(1, 1, 3, 1);
		JSpinner sizeSpinner = new JSpinner(sizeModel);
		JPanel alphaContainer = new JPanel(new GridLayout(1, 1));
		JPanel sizeContainer = new JPanel(new GridLayout(1, 1));
		alphaContainer.add(alphaSpinner);
		sizeContainer.add(sizeSpinner);
		alphaContainer.setBorder(new TitledBorder("Alpha"));
		sizeContainer.setBorder(new TitledBorder("Size"));
		JPanel sliderContainer = new JPanel(new GridLayout(1, 2));
		sliderContainer.add(alphaContainer);
		sliderContainer.add(sizeContainer);
		JPanel container = new JPanel(new BorderLayout());
		container.add(sliderContainer);
		JComponent dropHint = Utils.newDropHint(
				"You can drop an <font color=red> archived image</font> below.",
				Color.yellow, 2);
		container.add(dropHint, BorderLayout.SOUTH);
		panel.add(container, BorderLayout.NORTH);
		// Unlike the strength slider, each spinner step fires an event at once.
		sizeModel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				DataEvent event = DataEvent.newInstance();
				event.set(Event.class, Event.SET_SIZE);
				event.set(Integer.class, (Integer) sizeModel.getValue());
				des.fireEvent(event);
			}
		});
		alphaModel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				DataEvent event = DataEvent.newInstance();
				event.set(Event.class, Event.SET_ALPHA);
				event.set(Integer.class, (Integer) alphaModel.getValue());
				des.fireEvent(event);
			}
		});
	}

	/**
	 * One menu is shared by all paint buttons; popupSource says which button it acts on.
	 */
	private final JPopupMenu paintButtonPopupMenu = new JPopupMenu();

	private JPopupMenu getPaintButtonPopupMenu() {
		return paintButtonPopupMenu;
	}

	private void setupPaintButtonPopupMenu() {
		getPaintButtonPopupMenu().add(new AbstractAction("Fill Layer") {
			public void actionPerformed(ActionEvent e) {
				paintButtonFillLayerRequest();
			}
		});
		getPaintButtonPopupMenu().add(new AbstractAction("Clear Layer") {
			public void actionPerformed(ActionEvent e) {
				paintButtonClearLayerRequest();
			}
		});
		getPaintButtonPopupMenu().addSeparator();
		getPaintButtonPopupMenu().add(new AbstractAction("Delete Layer") {
			public void actionPerformed(ActionEvent e) {
				paintButtonDeleteLayerRequest();
			}
		});
	}

	/**
	 * Targets the button recorded by the last right-click.
	 */
	private void paintButtonFillLayerRequest() {
		DataEvent event = DataEvent.newInstance();
		event.set(Event.class, Event.FILL_LAYER);
		event.set(String.class, getPaintButtonPopupSource().getImageUID());
		des.fireEvent(event);
	}

	private void paintButtonClearLayerRequest() {
		DataEvent event = DataEvent.newInstance();
		event.set(Event.class, Event.CLEAR_LAYER);
		event.set(String.class, getPaintButtonPopupSource().getImageUID());
		des.fireEvent(event);
	}

	/**
	 * DELETE_LAYER goes out first with the button's UID. The button then loses its listeners,
	 * leaves the area and the group, and revalidate redoes the layout of the remaining buttons.
	 */
	private void paintButtonDeleteLayerRequest() {
		DataEvent event = DataEvent.newInstance();
		event.set(Event.class, Event.DELETE_LAYER);
		event.set(String.class, getPaintButtonPopupSource().getImageUID());
		des.fireEvent(event);
		PaintButton button = getPaintButtonPopupSource();
		button.removeActionListener(paintButtonActionListener);
		button.removeMouseListener(paintButtonMouseListener);
		tileButtonArea.remove(button);
		controlsGroup.remove(button);
		tileButtonArea.revalidate();
		tileButtonArea.repaint();
	}

	/**
	 * Records the pressed button before showing the menu, so the menu actions act on the button
	 * that was clicked.
	 */
	private MouseListener paintButtonMouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				PaintButton target = (PaintButton) e.getSource();
				setPaintButtonPopupSource(target);
				getPaintButtonPopupMenu().show(target, e.getX(), e.getY());
			}
		}
	};

	private PaintButton popupSource;

	private void setPaintButtonPopupSource(PaintButton b) {
		this.popupSource = b;
	}

	private PaintButton getPaintButtonPopupSource() {
		return popupSource;
	}

	/**
	 * One listener serves every paint button; a click switches to paint mode and sends the clicked
	 * button's image UID.
	 */
	private ActionListener paintButtonActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			PaintButton button = (PaintButton) e.getSource();
			String id = button.getImageUID();
			DataEvent event = DataEvent.newInstance();
			event.set(Event.class, Event.MODE_PAINT);
			event.set(String.class, id);
			des.fireEvent(event);
		}
	};

	private void createTileDropArea(JComponent component) {
		this.tileButtonArea = component;
		// Accepts only image archive data, as a link. dropComplete reports success only when an
		// image could be extracted, and only then is a paint button added.
		new DropTarget(component, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent e) {
				ImageArchiveDataFlavor flavor = ImageArchiveDataFlavor
						.newInstance();
				if (e.isDataFlavorSupported(flavor)) {
					e.acceptDrop(DnDConstants.ACTION_LINK);
					ImageArchiveImage image = Utils.getTransferData(
							ImageArchiveImage.class, e.getTransferable(),
							flavor);
					if (image != null) {
						addPaintButton(image);
					}
					e.dropComplete(image != null);
				}
			}
		});
	}

	/**
	 * No check for duplicates: dropping the same image twice makes two buttons and sends two
	 * CREATE_LAYER events. CREATE_LAYER is fired only after the button is in place.
	 */
	public void addPaintButton(ImageArchiveImage image) {
		PaintButton button = new PaintButton(image);
		button.addActionListener(paintButtonActionListener);
		installPaintButtonMenu(button);
		button.setToolTipText("Click here to use this image to paint the terrain");
		controlsGroup.add(button);
		tileButtonArea.add(button);
		tileButtonArea.revalidate();
		tileButtonArea.repaint();
		// tell the listeners the layer must be created
		DataEvent event = DataEvent.newInstance();
		event.set(Event.class, Event.CREATE_LAYER);
		event.set(ImageArchiveImage.class, image);
		des.fireEvent(event);
	}

	private void installPaintButtonMenu(PaintButton button) {
		button.addMouseListener(paintButtonMouseListener);
	}

	private void uninstallPaintButtonMenu(PaintButton button) {
		button.removeMouseListener(paintButtonMouseListener);
	}

	/**
	 * Before removeAll, each paint button leaves the group and loses both listeners; no layer
	 * events are fired.
	 */
	public void clearPaintButtons() {
		for (Component c : tileButtonArea.getComponents()) {
			if (c instanceof PaintButton) {
				PaintButton p = (PaintButton) c;
				controlsGroup.remove(p);
				p.removeActionListener(paintButtonActionListener);
				uninstallPaintButtonMenu(p);
			}
		}
		tileButtonArea.removeAll();
		tileButtonArea.repaint();
	}

	/**
	 * The cast holds because brushListener is attached only to the buttons array; each click
	 * builds a new brush from that button's image.
	 */
	private void brushButtonEventPerformed(Object source) {
		ImageButton b = (ImageButton) source;
		DataEvent e = DataEvent.newInstance();
		e.set(Event.class, Event.MODE_BRUSH);
		e.set(TerrainEditorBrush.class, TerrainEditorBrush.newInstance(b.image));
		des.fireEvent(e);
	}

	/**
	 * Returns the root panel built once in the constructor.
	 */
	public JComponent getComponent() {
		return this.component;
	}

	/**
	 * Subscribers receive every event kind, because all handlers fire through des.
	 */
	@Override
	public void addDataEventListener(DataEventListener listener) {
		des.addDataEventListener(listener);
	}

	@Override
	public void removeDataEventListener(DataEventListener listener) {
		des.removeDataEventListener(listener);
	}

}
