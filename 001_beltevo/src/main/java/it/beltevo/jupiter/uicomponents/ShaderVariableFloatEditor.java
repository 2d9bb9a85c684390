/*
 * Combines a text editor for the variable name and a float editor for its value, placed side by
 * side, into one ShaderVariableFloat. Each change in either sub-editor is turned into a rebuilt
 * variable and sent on together with this editor, but only when get can build one. set loads the
 * name and value with events disabled around the loads.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.util.shader.uniformtypes.ShaderVariableFloat;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

/**
 * Editor for one named float. The name and value fields are placed in the panel.
 */
public class ShaderVariableFloatEditor extends BasicEditor{

    public static ShaderVariableFloatEditor newInstance(){
        return new ShaderVariableFloatEditor();
    }

    private StringFieldEditor name = StringFieldEditor.newInstance();

    private FloatFieldEditor value1 = FloatFieldEditor.newInstance();

    protected ShaderVariableFloatEditor(){
        DataEventListener editorListener = new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                editorEventPerformed(e);
            }
        };
        name.addDataEventListener(editorListener);
        value1.addDataEventListener(editorListener);

        GridBagPanel panel = GridBagPanel.newInstance();
        panel.fillHorizontal();
        panel.cell(0, 0).weight(1.0, 0).add(name.getComponent());
        panel.cell(1, 0).weight(1.0, 0).add(value1.getComponent());
        editorComponent = panel.getComponent();
    }

    private void editorEventPerformed(DataEvent e){
        ShaderVariableFloat var = get();
        if(var != null){
            DataEvent event = DataEvent.newInstance();
            event.set(Editor.class, this);
            event.set(ShaderVariableFloat.class, var);
            fireEvent(event);
        }
    }

    public void set(Object value) {
        ShaderVariableFloat var = (ShaderVariableFloat)value;
        disableEvents();
        name.set(var.name);
        value1.set(var.value1);
        enableEvents();
    }

    /**
     * Returns null unless both sub-editors hold a value, so an entry whose name or number is still
     * empty sends no event and is left out of the parent's list.
     */
    public ShaderVariableFloat get() {
        ShaderVariableFloat var = null;
        String n = name.get();
        Float v = value1.get();
        if(n != null && v != null){
            var = new ShaderVariableFloat();
            var.name = n;
            // The Float is unboxed into the float field only after the null check above, so no
            // null is ever unboxed.
            var.value1 = v;
        }
        return var;
    }

    @Override
    public String toString() {
        // Read from the name field each time it is called, so the combo box label follows later
        // edits to the name.
        return name.get();
    }
}
