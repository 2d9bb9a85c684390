/*
 * Edits a TextureStateDataWrapper in Swing: an enabled flag, a correction type, a texture
 * coordinate offset and a set of texture units, each edited by its own TextureDataWrapperEditor.
 * The units are kept in a map keyed by unit index, and each one also appears in the chooser as a
 * label ending in that index. The label is parsed back to find the map entry, so the two must stay
 * in step. set() rebuilds everything from a wrapper. Any later edit, or an added or removed unit,
 * goes through fireEvent(), which sends a fresh snapshot from get() to listeners.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.TextureState;

import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.TextureStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.ImageArchiveModule;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TextureStateDataWrapperEditor extends BasicEditor {

	/**
	 * Handed to every TextureDataWrapperEditor created here, both in set() and in
	 * createNewTextureUnit().
	 */
	private ImageArchiveModule imageArchive;

	public static TextureStateDataWrapperEditor newInstance(
			ImageArchiveModule iam) {
		return new TextureStateDataWrapperEditor(iam);
	}

	private BooleanEditor enabled = BooleanEditor.newInstance();
	private EnumEditor<TextureState.CorrectionType> correctionType = EnumEditor
			.newInstance(TextureState.CorrectionType.values());
	private IntegerEditor textureCoordinateOffset = IntegerEditor.newInstance();
	private JButton newUnitButton = new JButton("new");
	private JButton removeUnitButton = new JButton("remove");
	/**
	 * Holds labels of the form "Texture Unit N". The number after the last space is the key into
	 * textureEditors, so a label and its map entry are added and removed together.
	 */
	private DefaultComboBoxModel textureUnitModel = new DefaultComboBoxModel();
	private JComboBox textureUnitChooser = new JComboBox(textureUnitModel);
	/**
	 * A one-cell grid, so it shows one unit editor at a time. Code that switches units clears it
	 * before adding the next editor.
	 */
	private JPanel textureUnitEditorScreen = new JPanel(new GridLayout(1, 1));

	/**
	 * Maps unit index to editor. get() writes one texture per entry, so this map, not the chooser,
	 * decides which units the wrapper holds.
	 */
	private Map<Integer, TextureDataWrapperEditor> textureEditors = new HashMap<Integer, TextureDataWrapperEditor>();

	/**
	 * Forwards a change from any field or unit editor as a full-state event. Listeners get the
	 * whole TextureStateDataWrapper, not just the part that changed.
	 */
	private DataEventListener jumper = new DataEventListener() {
		public void dataEventPerformed(DataEvent e) {
			fireEvent();
		}
	};

	protected TextureStateDataWrapperEditor(ImageArchiveModule iam) {
		this.imageArchive = iam;
		enabled.getComponent().setBorder(new TitledBorder("Enabled"));
		correctionType.getComponent().setBorder(
				new TitledBorder("Correction Type"));
		textureCoordinateOffset.getComponent().setBorder(
				new TitledBorder("Tex Coord Offset"));

		newUnitButton.setEnabled(true);
		// Remove stays disabled until a unit is added or loaded.
		removeUnitButton.setEnabled(false);

		enabled.addDataEventListener(jumper);
		correctionType.addDataEventListener(jumper);
		textureCoordinateOffset.addDataEventListener(jumper);

		GridBagPanel chooserGrid = new GridBagPanel();
		chooserGrid.fillHorizontal();
		chooserGrid.weight(1.0, 0.0).cell(0, 0).add(textureUnitChooser);
		chooserGrid.weight(0.0, 0.0).insets(0, 0, 2, 2).cell(1, 0).add(
				newUnitButton);
		chooserGrid.cell(2, 0).insets(0, 0, 2, 0).add(removeUnitButton);
		chooserGrid.getComponent().setBorder(
				new TitledBorder("Texture Units"));

		GridBagPanel grid = new GridBagPanel();
		grid.weight(1.0, 0.0).fillHorizontal();
		grid.cell(0, 0).span(2, 1).add(enabled.getComponent());
		grid.cell(0, 1).span(1, 1).add(correctionType.getComponent());
		grid.cell(1, 1).span(1, 1).add(textureCoordinateOffset.getComponent());
		grid.cell(0, 2).span(2, 1).add(chooserGrid.getComponent());
		grid.cell(0, 3).span(2, 1).weight(1.0, 1.0).add(textureUnitEditorScreen);
		editorComponent = grid.getComponent();

		// One listener serves both the New button and the chooser, and tells them apart by event
		// source.
		newUnitButton.addActionListener(actionListener);

		removeUnitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelectedTextureUnit();
			}
		});

		textureUnitChooser.addActionListener(actionListener);
	}

	private void removeSelectedTextureUnit() {
		String selection = (String) textureUnitModel.getSelectedItem();
		// nothing left to remove
		if (selection == null)
			return;
		// Takes the text after the last space: "Texture Unit 3" gives 3, which is the
		// textureEditors key.
		int index = Integer.parseInt(selection.substring(
				selection.lastIndexOf(' ') + 1, selection.length()));
		TextureDataWrapperEditor unitEditor = textureEditors.get(index);
		textureEditors.remove(index);
		textureUnitEditorScreen.remove(unitEditor.editorComponent);
		textureUnitEditorScreen.revalidate();
		textureUnitEditorScreen.repaint();
		// The unit has already left textureEditors, so the get() called inside fireEvent() no
		// longer includes it.
		textureUnitModel.removeElement(selection);
		fireEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.beltevo.jupiter.uicomponents.BasicEditor#set(java.lang.Object)
	 */
	@Override
	public void set(Object textureStateDataWrapper) {
		TextureStateDataWrapper data = (TextureStateDataWrapper) textureStateDataWrapper;
		// Events are off while fields and units are replaced from data. set() fires no event of
		// its own.
		disableEvents();
		enabled.set(data.getEnabled());
		textureCoordinateOffset.set(data.getTextureCoordinateOffset());
		correctionType.set(data.getCorrectionType());
		// Old labels, editors and the shown editor are all discarded first, so set() replaces the
		// units rather than merging with them.
		textureUnitModel.removeAllElements();
		textureEditors.clear();
		textureUnitEditorScreen.removeAll();
		textureUnitEditorScreen.repaint();

		for (Integer index : data.getTextureUnitIndices()) {
			TextureDataWrapper d = data.getTextureDataWrapper(index);
			TextureDataWrapperEditor e = TextureDataWrapperEditor
					.newInstance(imageArchive);
			e.set(d);
			textureEditors.put(index, e);
			// Wiring each fresh editor to jumper makes its later edits reach this editor's
			// listeners.
			e.addDataEventListener(jumper);
		}
		// Labels are made from the map keys after all editors exist, so every label has a matching
		// entry.
		for (Integer index : new HashSet<Integer>(textureEditors.keySet())) {
			textureUnitModel.addElement("Texture Unit " + index);
		}
		// Remove becomes usable only if at least one unit was loaded.
		removeUnitButton.setEnabled(!textureEditors.isEmpty());
		enableEvents();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.beltevo.jupiter.uicomponents.BasicEditor#get()
	 */
	@Override
	public TextureStateDataWrapper get() {
		TextureStateDataWrapper data = TextureStateDataWrapper.newInstance();
		data.setEnabled(enabled.get());
		data.setCorrectionType(correctionType.get());
		data.setTextureCoordinateOffset(textureCoordinateOffset.get());
		for (Map.Entry<Integer, TextureDataWrapperEditor> e : textureEditors
				.entrySet()) {
			// The map key becomes the unit index in the new wrapper, so each call builds a
			// separate wrapper from the current widget values.
			data.setTextureDataWrapper(e.getValue().get(), e.getKey());
		}
		return data;
	}

	private void fireEvent() {
		DataEvent e = DataEvent.newInstance();
		// The snapshot is stored under TextureStateDataWrapper.class, where listeners look it up.
		e.set(TextureStateDataWrapper.class, get());
		fireEvent(e);
	}

	private final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == newUnitButton) {
				createNewTextureUnit();
			} else if (e.getSource() == textureUnitChooser) {
				// A null selection means the chooser is empty, so there is nothing to show.
				String item = (String) textureUnitModel.getSelectedItem();
				if (item == null)
					return;
				int id = Integer.parseInt(item.substring(
						item.lastIndexOf(" ") + 1, item.length()));
				TextureDataWrapperEditor ed = textureEditors.get(id);
				// No editor is found when createNewTextureUnit() selects its label before putting
				// the editor in the map. The screen is then left as it is.
				if (ed != null) {
					textureUnitEditorScreen.removeAll();
					textureUnitEditorScreen.add(ed.getComponent());
					textureUnitEditorScreen.revalidate();
					textureUnitEditorScreen.repaint();
				}
			}
		}

	};

	/**
	 * Picks the lowest index in 0..99 that no label uses. With units 0, 1 and 3 the new unit gets
	 * 2 and insertionPoint is 2. With no units both are 0.
	 */
	private void createNewTextureUnit() {
		LinkedList<Integer> indices = new LinkedList<Integer>();
		// Collects the number of every label, in chooser order.
		for (int i = 0; i < textureUnitModel.getSize(); i++) {
			String value = (String) textureUnitModel.getElementAt(i);
			String index = value.substring(value.lastIndexOf(' ') + 1, value
					.length());
			int number = Integer.parseInt(index);
			indices.add(number);
		}
		int value = 0;
		int insertionPoint = 0;
		// The scan also handles labels in any order. With labels 1 then 0: i=0 is found at
		// position 1, so insertionPoint is 2. i=1 is found at position 0, so insertionPoint is 1.
		// i=2 is missing, so unit 2 goes in at position 1.
		for (int i = 0; i < 100; i++) {
			int x = indices.indexOf(i);
			if (x < 0) {
				value = i;
				break;
			}
			insertionPoint = x + 1;
		}
		// The new editor is put on screen here directly, not through the chooser listener.
		textureUnitEditorScreen.removeAll();
		TextureDataWrapperEditor textureEditor = TextureDataWrapperEditor
				.newInstance(imageArchive);
		textureEditor.addDataEventListener(jumper);
		textureUnitEditorScreen.add(textureEditor.getComponent());
		textureUnitEditorScreen.revalidate();
		textureUnitEditorScreen.repaint();
		textureUnitModel.insertElementAt("Texture Unit " + value,
				insertionPoint);
		// Any action event this selection raises finds no editor, since put() comes on the next
		// line. The editor added above stays shown.
		textureUnitChooser.setSelectedItem("Texture Unit " + value);
		textureEditors.put(value, textureEditor);
		removeUnitButton.setEnabled(true);
		fireEvent();
	}
}
