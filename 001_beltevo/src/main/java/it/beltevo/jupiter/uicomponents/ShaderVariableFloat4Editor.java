/*
 * Edits a four-component float shader variable through four formatted fields in one row, keeping
 * the variable name aside because no field shows it. set copies the name and the four values in,
 * with events disabled around the copy. get builds a new ShaderVariableFloat4 from the fields,
 * narrowing each field's Number to float. Committing any field sends an event carrying both this
 * editor and the rebuilt variable.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.util.shader.uniformtypes.ShaderVariableFloat4;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;

public class ShaderVariableFloat4Editor extends BasicEditor{

    public static ShaderVariableFloat4Editor newInstance(){
        return new ShaderVariableFloat4Editor();
    }

    private JFormattedTextField v0 = new JFormattedTextField(new Double(0));
    private JFormattedTextField v1 = new JFormattedTextField(new Double(0));
    private JFormattedTextField v2 = new JFormattedTextField(new Double(0));
    private JFormattedTextField v3 = new JFormattedTextField(new Double(0));
    private String varName;
    
    protected ShaderVariableFloat4Editor(){
        GridBagPanel p = GridBagPanel.newInstance();
        p.fillHorizontal().weight(1.0, 0.0);
        p.cell(0, 0).add(v0);
        p.cell(1, 0).add(v1);
        p.cell(2, 0).add(v2);
        p.cell(3, 0).add(v3);
        editorComponent = p.getComponent();

        ActionListener listener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                notifyEditorChange();
            }
        };
        v0.addActionListener(listener);
        v1.addActionListener(listener);
        v2.addActionListener(listener);
        v3.addActionListener(listener);
    }

    private void notifyEditorChange(){
        DataEvent event = DataEvent.newInstance();
        event.set(Editor.class, this);
        // Putting this editor in the event lets the parent list find which entry changed; the
        // variable itself goes under its own type key.
        event.set(ShaderVariableFloat4.class, get());
        fireEvent(event);
    }

    public void set(Object shaderVariableFloat4Instance) {
        ShaderVariableFloat4 var = (ShaderVariableFloat4)shaderVariableFloat4Instance;
        disableEvents();
        v0.setValue(var.value1);
        v1.setValue(var.value2);
        v2.setValue(var.value3);
        v3.setValue(var.value4);
        varName = var.name;
        enableEvents();
    }

    public ShaderVariableFloat4 get() {
        ShaderVariableFloat4 var = new ShaderVariableFloat4();
        var.name = varName;
        // Casting to Number instead of Double accepts whichever numeric type the field holds,
        // whether the Float stored by set or a committed value; for example, 0.5 becomes 0.5f.
        var.value1 = ((Number)v0.getValue()).floatValue();
        var.value2 = ((Number)v1.getValue()).floatValue();
        var.value3 = ((Number)v2.getValue()).floatValue();
        var.value4 = ((Number)v3.getValue()).floatValue();
        return var;
    }

    @Override
    public String toString() {
        // Supplies the label shown in the list's combo box, which is null until set has provided a
        // name.
        return varName;
    }
}
