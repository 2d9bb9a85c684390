/*
 * Edits a light state: six sub-editors cover its scalar settings, and a combo box holds one editor
 * per attached light, showing the selected one in a scrolling area below. Every sub-editor and
 * light editor reports through the shared editorListener, which fires a DataEvent carrying this
 * editor and a freshly built wrapper from get. set rebuilds the light editors from a wrapper's
 * light list, and the new button opens a type chooser whose pick creates a default light of that
 * type.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.light.Light;

import it.beltevo.jupiter.datawrappers.AbstractLightDataWrapper;
import it.beltevo.jupiter.datawrappers.DirectionalLightDataWrapper;
import it.beltevo.jupiter.datawrappers.PointLightDataWrapper;
import it.beltevo.jupiter.datawrappers.SpotLightDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.LightStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class LightStateEditor extends BasicEditor {
	public static LightStateEditor newInstance() {
		return new LightStateEditor();
	}
	
	private BooleanEditor enabled = BooleanEditor.newInstance();
	private ColorRGBAEditor globalAmbient = ColorRGBAEditor.newInstance();
	private IntegerEditor lightMask = IntegerEditor.newInstance();
	private BooleanEditor localViewer = BooleanEditor.newInstance();
	private BooleanEditor separateSpecular = BooleanEditor.newInstance();
	private BooleanEditor twoSidedLighting = BooleanEditor.newInstance();
	private JButton newLightButton = new JButton("new");
	/**
	 * The chooser offers every Light.Type, but createNewLight handles only Spot, Directional and
	 * Point and throws for any other pick.
	 */
	private PopupChooser lightTypeChooser = PopupChooser.newInstance(Light.Type.values());
	/**
	 * Holds Editor instances, one per light; get returns the lights in this model's order.
	 */
	private DefaultComboBoxModel attachedLights = new DefaultComboBoxModel();
	private JComboBox attachedLightBox = new JComboBox(attachedLights);
	private JButton removeLightButton = new JButton("remove");
	/**
	 * The 1 by 1 GridLayout lets the single shown light editor fill the scrolled area.
	 */
	private JPanel lightEditorScreen = new JPanel(new GridLayout(1,1));
	private JScrollPane lightScreenScroller = new JScrollPane(lightEditorScreen);


	protected LightStateEditor() {
		enabled.addDataEventListener(editorListener);
		globalAmbient.addDataEventListener(editorListener);
		lightMask.addDataEventListener(editorListener);
		localViewer.addDataEventListener(editorListener);
		separateSpecular.addDataEventListener(editorListener);
		twoSidedLighting.addDataEventListener(editorListener);
		
		enabled.setBorder(new TitledBorder("Enabled"));
		globalAmbient.setBorder(new TitledBorder("Global Ambient"));
		lightMask.setBorder(new TitledBorder("Light Mask"));
		localViewer.setBorder(new TitledBorder("Local Viewer"));
		separateSpecular.setBorder(new TitledBorder("Separate Specular"));
		twoSidedLighting.setBorder(new TitledBorder("Two Sided Light"));
		
		GridBagPanel grid = new GridBagPanel();
		grid.fillHorizontal();
		// Weight 1 on both columns splits the width evenly between the paired boolean editors; the
		// two wide editors below span both columns.
		grid.weight(1, 0);
		grid.cell(0,0).add(enabled);
		grid.cell(1,0).add(localViewer);
		grid.cell(0,1).add(separateSpecular);
		grid.cell(1,1).add(twoSidedLighting);
		grid.cell(0,2).span(2,1).add(globalAmbient);
		grid.cell(0, 3).span(2, 1).add(lightMask);
		
		GridBagPanel lightBoxHeader = new GridBagPanel();
		lightBoxHeader.fillHorizontal();
		lightBoxHeader.cell(0,0).weight(1,0).add(attachedLightBox);
		// insets takes top, bottom, left, right, so this puts 4 pixels on each side of the new
		// button; the next call resets them, since insets otherwise carry over to later cells.
		lightBoxHeader.cell(1,0).weight(0,0).insets(0,0,4,4).add(newLightButton);
		lightBoxHeader.cell(2,0).weight(0,0).insets(0,0,0,0).add(removeLightButton);
		
		
		JPanel lightBox = new JPanel(new BorderLayout(4,4));
		lightBox.add(lightBoxHeader.getComponent(), BorderLayout.NORTH);
		lightBox.add(lightScreenScroller, BorderLayout.CENTER);
		lightBox.setBorder(new TitledBorder("Attached lights"));
		
		
		JPanel container = new JPanel(new BorderLayout());
		container.add(grid.getComponent(), BorderLayout.NORTH);
		container.add(lightBox, BorderLayout.CENTER);
		
		// Starts disabled because the light list starts empty.
		removeLightButton.setEnabled(false);
		removeLightButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeCurrentLight();
			}
		});
		
		newLightButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNewLight();
			}
		});
		
		lightTypeChooser.addDataEventListener(new DataEventListener() {
			public void dataEventPerformed(DataEvent e) {
				// The chooser delivers the picked type under the Object.class key.
				Light.Type lightType = (Light.Type)e.get(Object.class);
				createNewLight(lightType);
			}
		});
		
		
		
		attachedLightBox.addItemListener(new ItemListener() {
			// JComboBox can fire both a deselect and a select event for one change, so this may
			// run twice; each run just shows whatever is selected at that moment.
			public void itemStateChanged(ItemEvent e) {
				displaySelectedLightEditor();
			}
		});
		
		editorComponent = container;
	}
	
	private void editorEventPerformed() {
		fireLightStateChangeEvent();
	}
	
	private void displaySelectedLightEditor() {
		disableEvents();
		// The selection is null once the list is empty, as after removing the last light, so the
		// screen is just cleared.
		Editor editor = (Editor)attachedLightBox.getSelectedItem();
		if (editor != null) {
			lightEditorScreen.removeAll();
			lightEditorScreen.add(editor.getComponent());
			lightEditorScreen.revalidate();
			lightEditorScreen.repaint();
		} else {
			lightEditorScreen.removeAll();
			lightEditorScreen.revalidate();
			lightEditorScreen.repaint();
		}
		enableEvents();
	}
	
	private void fireLightStateChangeEvent() {
		DataEvent event = DataEvent.newInstance();
		event.set(LightStateEditor.class, this);
		event.set(LightStateDataWrapper.class, get());
		fireEvent(event);
	}
	
	private void removeCurrentLight() {
		// Without a selection nothing happens. Removing the selected element makes
		// DefaultComboBoxModel select a neighbour, which triggers the item listener to show that
		// light's editor.
		int selectedIndex = attachedLightBox.getSelectedIndex();
		if (selectedIndex < 0) return;
		attachedLights.removeElementAt(selectedIndex);
		attachedLightBox.repaint();
		fireLightStateChangeEvent();
	}
	
	private void addNewLight() {
		// Opens the type chooser popup just below the new button; creation continues in the
		// chooser's listener.
		lightTypeChooser.getComponent().show(newLightButton,0,newLightButton.getHeight());
	}
	
	private void createNewLight(Light.Type type) {
		if(type == Light.Type.Spot) {
			SpotLightEditor editor = SpotLightEditor.newInstance();
			editor.set(SpotLightDataWrapper.newInstance());
			editor.addDataEventListener(editorListener);
			// DefaultComboBoxModel selects the first element added to an empty model on its own;
			// setSelectedItem covers later additions, and either way the item listener shows the
			// new editor.
			attachedLights.addElement(editor);
			attachedLights.setSelectedItem(editor);
			removeLightButton.setEnabled(true);
		} else if(type == Light.Type.Directional) {
			DirectionalLightEditor editor = DirectionalLightEditor.newInstance();
			editor.set(DirectionalLightDataWrapper.newInstance());
			editor.addDataEventListener(editorListener);
			attachedLights.addElement(editor);
			attachedLights.setSelectedItem(editor);
			removeLightButton.setEnabled(true);
		} else if(type == Light.Type.Point) {
			PointLightEditor editor = PointLightEditor.newInstance();
			editor.set(PointLightDataWrapper.newInstance());
			editor.addDataEventListener(editorListener);
			attachedLights.addElement(editor);
			attachedLights.setSelectedItem(editor);
			removeLightButton.setEnabled(true);
		} else
			throw new UnsupportedOperationException("Cannot create an editor for light type " + type);
		
		// Fired after the add so listeners receive a state that includes the new light.
		fireLightStateChangeEvent();
	}

	
	public void set(Object lightStateDataWrapper) {
		disableEvents();
		// Detaches editorListener from the editors about to be discarded, so they no longer reach
		// this editor.
		for (int i = 0 ;i < attachedLights.getSize(); i++) {
			((Editor)attachedLights.getElementAt(i)).removeDataEventListener(editorListener);
		}
		attachedLights.removeAllElements();
		lightEditorScreen.removeAll();
		lightEditorScreen.revalidate();
		lightEditorScreen.repaint();

		LightStateDataWrapper data= (LightStateDataWrapper) lightStateDataWrapper;
		enabled.set(data.getEnabled());
		globalAmbient.set(data.getGlobalAmbient());
		lightMask.set(data.getLightMask());
		localViewer.set(data.getLocalViewer());
		separateSpecular.set(data.getSeparateSpecular());
		twoSidedLighting.set(data.getTwoSidedLighting());
		// Light editors are added without an explicit selection; an unsupported type throws
		// partway, with the scalar fields and earlier lights already applied.
		for(AbstractLightDataWrapper w : data.getLightList() ) {
			if(w.getType() == Light.Type.Spot) {
				SpotLightEditor editor = SpotLightEditor.newInstance();
				editor.set(w);
				editor.addDataEventListener(editorListener);
				attachedLights.addElement(editor);
			} else if(w.getType() == Light.Type.Directional) {
				DirectionalLightEditor editor = DirectionalLightEditor.newInstance();
				editor.set(w);
				editor.addDataEventListener(editorListener);
				attachedLights.addElement(editor);
			} else if(w.getType() == Light.Type.Point) {
				PointLightEditor editor = PointLightEditor.newInstance();
				editor.set(w);
				editor.addDataEventListener(editorListener);
				attachedLights.addElement(editor);
			} else
				throw new UnsupportedOperationException("Cannot create an editor for light type " + w.getType());
				
		}

		// Remove is enabled only when at least one light was loaded.
		removeLightButton.setEnabled(attachedLights.getSize()==0?false : true);
		enableEvents();
	}


	public LightStateDataWrapper get() {
		// Builds a new wrapper on each call from the sub-editors' current values, so the result is
		// not tied to the wrapper last passed to set.
		LightStateDataWrapper data = LightStateDataWrapper.newInstance();
		data.setEnabled(enabled.get());
		data.setGlobalAmbient(globalAmbient.get());
		data.setLightMask(lightMask.get());
		data.setLocalViewer(localViewer.get());
		data.setSeparateSpecular(separateSpecular.get());
		data.setTwoSidedLighting(twoSidedLighting.get());
		ArrayList<AbstractLightDataWrapper> lights = new ArrayList<AbstractLightDataWrapper>(attachedLights.getSize());
		for(int i=0;i<attachedLights.getSize();i++) {
			Editor editor = (Editor)attachedLights.getElementAt(i);
			lights.add((AbstractLightDataWrapper)editor.get());
		}
		data.setLightList(lights);
		return data;
	}



	/**
	 * Shared by the six scalar editors and every light editor, so any change in any of them fires
	 * a full light state event.
	 */
	private DataEventListener editorListener = new DataEventListener() {
		public void dataEventPerformed(DataEvent e) {
			editorEventPerformed();			
		}
	};
}
