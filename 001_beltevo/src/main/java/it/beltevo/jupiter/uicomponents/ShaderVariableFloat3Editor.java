/*
 * Edits a two- or three-component float shader variable through three formatted fields in one row.
 * set picks the mode from the runtime type of its argument and keeps the variable name, which no
 * field shows. get then builds a new variable of that same type from the fields and the kept name.
 * Committing any field publishes this editor together with the rebuilt variable.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.util.shader.ShaderVariable;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat2;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat3;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;

/**
 * Edits three floats of a ShaderVariableFloat3, or two of a ShaderVariableFloat2 with the third
 * field hidden. Each field reports on commit, usually Enter.
 */
public class ShaderVariableFloat3Editor extends BasicEditor {

    public static ShaderVariableFloat3Editor newInstance() {
        return new ShaderVariableFloat3Editor();
    }

    private JFormattedTextField v0 = new JFormattedTextField(new Double(0));
    private JFormattedTextField v1 = new JFormattedTextField(new Double(0));
    private JFormattedTextField v2 = new JFormattedTextField(new Double(0));
    /**
     * Copied from set and never edited, so get and toString return the name of the last variable
     * loaded, or null before any set.
     */
    private String varName;
    /**
     * Decides which type get builds. It is false until set receives a ShaderVariableFloat2, so a
     * fresh editor builds a three-component variable.
     */
    private boolean vec2;

    protected ShaderVariableFloat3Editor() {
        GridBagPanel p = GridBagPanel.newInstance();
        p.weight(1.0, 0.0).fillHorizontal();
        p.cell(0, 0).add(v0);
        p.cell(1, 0).add(v1);
        p.cell(2, 0).add(v2);
        editorComponent = p.getComponent();

        ActionListener listener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                notifyEditorChange();
            }
        };
        v0.addActionListener(listener);
        v1.addActionListener(listener);
        v2.addActionListener(listener);
    }

    private void notifyEditorChange() {
        DataEvent event = DataEvent.newInstance();
        event.set(Editor.class, this);
        // The key is ShaderVariableFloat3 even when get returns a ShaderVariableFloat2, so a
        // listener reading this key must accept either type.
        event.set(ShaderVariableFloat3.class, get());
        fireEvent(event);
    }

    public void set(Object shaderVariable) {
        disableEvents();
        vec2 = shaderVariable instanceof ShaderVariableFloat2;
        // Hiding the third field instead of removing it keeps the row layout; in two-component
        // mode get ignores whatever value that field still holds.
        v2.setVisible(!vec2);
        if (vec2) {
            ShaderVariableFloat2 v = (ShaderVariableFloat2) shaderVariable;
            varName = v.name;
            v0.setValue(v.value1);
            v1.setValue(v.value2);
        } else {
            ShaderVariableFloat3 v = (ShaderVariableFloat3) shaderVariable;
            varName = v.name;
            v0.setValue(v.value1);
            v1.setValue(v.value2);
            v2.setValue(v.value3);
        }
        enableEvents();
    }

    public ShaderVariable get() {
        if (vec2) {
            ShaderVariableFloat2 v = new ShaderVariableFloat2();
            v.name = varName;
            v.value1 = ((Number) v0.getValue()).floatValue();
            v.value2 = ((Number) v1.getValue()).floatValue();
            return v;
        }
        ShaderVariableFloat3 v = new ShaderVariableFloat3();
        v.name = varName;
        v.value1 = ((Number) v0.getValue()).floatValue();
        v.value2 = ((Number) v1.getValue()).floatValue();
        v.value3 = ((Number) v2.getValue()).floatValue();
        return v;
    }

    @Override
    public String toString() {
        // The label in the variables combo box, as for the other variable editors.
        return varName;
    }
}
