/*
 * Builds a form that edits the fields of a MaterialStateDataWrapper and keeps the form and the
 * wrapper in step. The constructor stacks one titled sub-editor per row and wires a single
 * listener to all eight of them. When any sub-editor reports a change, editorChanged takes a full
 * snapshot through get and fires it as a DataEvent keyed by the wrapper class. set works the other
 * way: it loads a wrapper into the sub-editors while events are disabled, and get builds a new
 * wrapper from their current values.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.MaterialState;

import it.beltevo.jupiter.datawrappers.renderstates.MaterialStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.Box;
import javax.swing.border.TitledBorder;

public class MaterialStateDataWrapperEditor extends BasicEditor {
	
	public static MaterialStateDataWrapperEditor newInstance() {
		return new MaterialStateDataWrapperEditor();
	}

	private EnumEditor<MaterialState.MaterialFace> materialFace = EnumEditor.newInstance(MaterialState.MaterialFace.values());
        private EnumEditor<MaterialState.ColorMaterial> colorMaterial = EnumEditor.newInstance(MaterialState.ColorMaterial.values());
        private ColorRGBAEditor ambient = ColorRGBAEditor.newInstance();
        private ColorRGBAEditor diffuse = ColorRGBAEditor.newInstance();
        private ColorRGBAEditor specular = ColorRGBAEditor.newInstance();
        private ColorRGBAEditor emissive = ColorRGBAEditor.newInstance();
        private FloatEditor shininess = FloatEditor.newInstance(null, 64f, 0f, 128f, 1f);

        private BooleanEditor enabled = new BooleanEditor();
        
	protected MaterialStateDataWrapperEditor() {
            GridBagPanel grid = new GridBagPanel();
            grid.fillHorizontal();
            grid.weight(1.0, 0.0);
            grid.nextRow().add(enabled.getComponent());
            grid.nextRow().add(ambient.getComponent());
            grid.nextRow().add(diffuse.getComponent());
            grid.nextRow().add(specular.getComponent());
            grid.nextRow().add(emissive.getComponent());
            grid.nextRow().add(shininess.getComponent());
            grid.nextRow().add(materialFace.getComponent());
            grid.nextRow().add(colorMaterial.getComponent());
            // The last row gets all the vertical weight and holds only glue, so extra height
            // collects below the fields. Without it the real rows would spread out or stretch.
            grid.weight(0.0, 1.0).nextRow().add(Box.createVerticalGlue());
            
            enabled.getComponent().setBorder(new TitledBorder("Enabled"));
            ambient.getComponent().setBorder(new TitledBorder("Ambient Color"));
            diffuse.getComponent().setBorder(new TitledBorder("Diffuse Color"));
            specular.getComponent().setBorder(new TitledBorder("Specular Color"));
            emissive.getComponent().setBorder(new TitledBorder("Emissive Color"));
            shininess.getComponent().setBorder(new TitledBorder("Shininess"));
            materialFace.getComponent().setBorder(new TitledBorder("Material Face"));
            colorMaterial.getComponent().setBorder(new TitledBorder("Color Material"));
                
            // One listener is shared by all eight sub-editors. A change to any field therefore
            // sends a snapshot of the whole wrapper, never a single field.
            DataEventListener editorListener = new DataEventListener() {
                @Override
                public void dataEventPerformed(DataEvent e) {
                        editorChanged();
                }
            };
            
            enabled.addDataEventListener(editorListener);
            ambient.addDataEventListener(editorListener);
            diffuse.addDataEventListener(editorListener);
            specular.addDataEventListener(editorListener);
            emissive.addDataEventListener(editorListener);
            shininess.addDataEventListener(editorListener);
            materialFace.addDataEventListener(editorListener);
            colorMaterial.addDataEventListener(editorListener);
            // This is assigned after the rows, borders and listeners are in place, so the
            // component handed out by the editor is already complete.
            editorComponent = grid.getComponent();
	}		
	
	/**
	 * Called once for each sub-editor change. It sends a new wrapper from get, so listeners never
	 * receive an object that this editor later changes.
	 */
	private void editorChanged() {
            DataEvent e = DataEvent.newInstance();
            e.set(MaterialStateDataWrapper.class, this.get());
            fireEvent(e);
	}

	@Override
	public void set(Object materiaStateDataWrapper) {
            // Events stay suspended while the eight fields load one by one, so listeners do not
            // react to a mix of old and new values. enableEvents has to run after the last field
            // is loaded.
            disableEvents();
            // The argument must be a MaterialStateDataWrapper; any other type fails at this cast.
            MaterialStateDataWrapper data = (MaterialStateDataWrapper) materiaStateDataWrapper;
            ambient.set(data.getAmbient());
            diffuse.set(data.getDiffuse());
            specular.set(data.getSpecular());
            emissive.set(data.getEmissive());
            enabled.set(data.getEnabled());
            materialFace.set(data.getMaterialFace());
            colorMaterial.set(data.getColorMaterial());
            shininess.set(data.getShininess());
            enableEvents();
	}

	@Override
	public MaterialStateDataWrapper get() {
            // Each call makes a new wrapper and fills every field, so the order of the setters
            // does not matter.
            MaterialStateDataWrapper data = MaterialStateDataWrapper.newInstance();
            data.setAmbient(ambient.get());
            data.setColorMaterial(colorMaterial.get());
            data.setDiffuse(diffuse.get());
            data.setEmissive(emissive.get());
            data.setMaterialFace(materialFace.get());
            data.setShininess(shininess.get());
            data.setSpecular(specular.get());
            data.setEnabled(enabled.get());
            return data;
	}
        
}
