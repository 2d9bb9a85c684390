/*
 * Edits a named integer shader variable through a name editor and a value editor placed side by
 * side, combined into one ShaderVariableInt. Each change in either sub-editor calls get. An event
 * carrying this editor and the new variable goes out only when get returns a variable. set loads
 * both fields with events disabled around the loads.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.util.shader.uniformtypes.ShaderVariableInt;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

/**
 * Editor for one named integer. The name and value fields are placed in the panel.
 */
public class ShaderVariableIntEditor extends BasicEditor{

    public static ShaderVariableIntEditor newInstance(){
        return new ShaderVariableIntEditor();
    }

    private StringFieldEditor name = StringFieldEditor.newInstance();

    private IntegerFieldEditor value1 = IntegerFieldEditor.newInstance();

    protected ShaderVariableIntEditor(){
        DataEventListener editorListener = new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                editorDataEventPerformed(e);
            }
        };
        name.addDataEventListener(editorListener);
        value1.addDataEventListener(editorListener);

        GridBagPanel grid = GridBagPanel.newInstance();
        grid.fillHorizontal();
        grid.cell(0, 0).weight(1.0, 0.0).add(name.getComponent());
        grid.cell(1, 0).weight(1.0, 0.0).add(value1.getComponent());
        editorComponent = grid.getComponent();
    }

    private void editorDataEventPerformed(DataEvent e){
        ShaderVariableInt value = get();
        if(value != null){
            DataEvent event = DataEvent.newInstance();
            event.set(Editor.class, this);
            event.set(ShaderVariableInt.class, value);
            fireEvent(event);
        }
    }

    public void set(Object shaderVariableInt) {
        ShaderVariableInt variable = (ShaderVariableInt)shaderVariableInt;
        disableEvents();
        name.set(variable.name);
        value1.set(variable.value1);
        enableEvents();
    }

    /**
     * Returns null while either the name or the integer is missing. The Integer is unboxed into
     * the int field only after that check, so no null is ever unboxed.
     */
    public ShaderVariableInt get() {
        String n = name.get();
        Integer v = value1.get();
        ShaderVariableInt value = null;
        if(n != null && v != null){
            value = new ShaderVariableInt();
            value.name = n;
            value.value1 = v;
        }
        return value;
    }

    @Override
    public String toString() {
        // The parent's combo box displays this value, so renaming the variable also renames its
        // entry.
        return name.get();
    }
}
