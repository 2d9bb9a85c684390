/*
 * Manages a list of shader variables with one sub-editor per variable, and a combo box that picks
 * which sub-editor is shown below it. The create button pops up a type chooser, and the chosen
 * type adds a new float or integer editor and shows it. set replaces every sub-editor with new
 * ones built for the given list, choosing each editor by variable type. get collects the non-null
 * values back in combo box order. Any sub-editor change selects that sub-editor and publishes the
 * whole list together with this editor.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.util.shader.ShaderVariable;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat2;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat3;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat4;
import com.jme.util.shader.uniformtypes.ShaderVariableInt;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ShaderVariablesEditor extends BasicEditor{

    /**
     * These constants must match positions in varTypes, which is searched with binarySearch, so
     * varTypes must stay sorted. "Single Float" sorts before "Single Integer" because F precedes
     * I, which gives positions 0 and 1.
     */
    private static final int SINGLE_FLOAT = 0;
    private static final int SINGLE_INTEGER = 1;

    public static ShaderVariablesEditor newInstance(){
        return new ShaderVariablesEditor();
    }

    private DefaultComboBoxModel varEditorModel = new DefaultComboBoxModel();

    private JComboBox varEditorBox = new JComboBox(varEditorModel);

    private JButton createVariableButton = new JButton("create");

    private JButton removeVariableButton = new JButton("remove");

    private JPanel editorDisplay = new JPanel(new GridLayout(1,1));

    private String [] varTypes = new String[]{"Single Float","Single Integer"};

    private PopupChooser varTypeChooser = PopupChooser.newInstance(varTypes);

    /**
     * The sub-editor currently in editorDisplay; combo box events are compared against it to skip
     * the one already shown.
     */
    private Editor currentEditor;

    /**
     * One listener is shared by every sub-editor; set detaches it from the old editors so that
     * discarded editors no longer reach editorEventPerformed.
     */
    private DataEventListener editorsListener = new DataEventListener() {

        public void dataEventPerformed(DataEvent e) {
            editorEventPerformed(e);
        }
    };

    protected ShaderVariablesEditor(){
        varTypeChooser.addDataEventListener(new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                varTypeChooserDataEventPerformed(e);
            }
        });
        createVariableButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                varTypeChooser.getComponent().show(
                        createVariableButton, 0, createVariableButton.getHeight());
            }
        });
        varEditorBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                varEditorBoxItemStateChanged(e);
            }
        });

        Utils.reduceFont(createVariableButton, 80);
        Utils.reduceFont(removeVariableButton, 80);

        GridBagPanel panel = GridBagPanel.newInstance();
        panel.insets(4, 4, 4, 4);
        panel.cell(0, 0).weight(1.0, 0).fillHorizontal().add(varEditorBox);
        panel.cell(1, 0).weight(0, 0).fillBoth().add(createVariableButton);
        panel.cell(2, 0).weight(0, 0).fillBoth().add(removeVariableButton);
        panel.cell(0, 1).span(3, 1).weight(1.0, 0).add(editorDisplay);
        panel.closeVertical();
        editorComponent = panel.getComponent();
    }

    private void varEditorBoxItemStateChanged(ItemEvent e){
        // A selection change raises a DESELECTED event for the old item, which equals
        // currentEditor and is skipped, and a SELECTED event for the new item, which is displayed.
        if(e.getItem() != currentEditor){
            currentEditor = (Editor)e.getItem();
            displayEditor(currentEditor);
        }
    }

    private void displayEditor(Editor e){
        editorDisplay.removeAll();
        editorDisplay.add(e.getComponent());
        editorDisplay.revalidate();
        editorDisplay.repaint();
    }

    private void popupSingleFloatEditor(){
        editorDisplay.removeAll();
        ShaderVariableFloatEditor e = ShaderVariableFloatEditor.newInstance();
        varEditorModel.addElement(e);
        // Selecting the new item also triggers the item listener, which may already display it;
        // the steps below set the same state directly.
        varEditorModel.setSelectedItem(e);
        e.addDataEventListener(editorsListener);
        editorDisplay.add(e.getComponent());
        editorDisplay.revalidate();
        editorDisplay.repaint();
        currentEditor = e;
    }

    private void popupSingleIntegerEditor(){
        editorDisplay.removeAll();
        ShaderVariableIntEditor e = ShaderVariableIntEditor.newInstance();
        varEditorModel.addElement(e);
        varEditorModel.setSelectedItem(e);
        e.addDataEventListener(editorsListener);
        editorDisplay.add(e.getComponent());
        editorDisplay.revalidate();
        editorDisplay.repaint();
        currentEditor = e;
    }

    private void editorEventPerformed(DataEvent e){
        Editor editor = e.get(Editor.class);
        // Keeps the combo box showing the sub-editor that changed; the repaint refreshes its
        // label, which comes from that editor's toString.
        varEditorBox.setSelectedItem(editor);
        varEditorBox.repaint();
        DataEvent event = DataEvent.newInstance();
        event.set(Editor.class, this);
        // Each event carries the entire list returned by get, not only the changed variable.
        event.set(ShaderVariableList.class, get());
        fireEvent(event);
    }

    private void varTypeChooserDataEventPerformed(DataEvent e){
        String choosenValue = (String)e.get(Object.class);
        // For example, "Single Integer" gives 1, which matches SINGLE_INTEGER. A string not in
        // varTypes gives a negative index that no case matches, so nothing happens.
        int index = Arrays.binarySearch(varTypes, choosenValue);
        switch(index){
            case SINGLE_FLOAT:
                popupSingleFloatEditor();
                break;
            case SINGLE_INTEGER:
                popupSingleIntegerEditor();
                break;
        }
    }

    public void set(Object shaderVariableList) {
        disableEvents();
        // Listeners are detached first because removeAllElements only drops the editors from the
        // model, while each editor keeps its own listener list.
        for(int i = 0; i < varEditorModel.getSize(); i++){
            Editor e = (Editor)varEditorModel.getElementAt(i);
            e.removeDataEventListener(editorsListener);
        }
        varEditorModel.removeAllElements();
        ShaderVariableList variables = (ShaderVariableList)shaderVariableList;
        for(ShaderVariable var : variables){
            createEditorForVariable(var);
        }
        // The first entry ends up selected, and the item listener puts it in editorDisplay. For an
        // empty list nothing is selected, and editorDisplay keeps its previous content.
        if(variables.size() != 0){
            varEditorBox.setSelectedIndex(0);
        }
        enableEvents();
    }

    private void createEditorForVariable(ShaderVariable v){
        if(v instanceof ShaderVariableFloat){
            ShaderVariableFloatEditor e = ShaderVariableFloatEditor.newInstance();
            e.set(v);
            varEditorModel.addElement(e);
            e.addDataEventListener(editorsListener);
        }else if(v instanceof ShaderVariableInt){
            ShaderVariableIntEditor e = ShaderVariableIntEditor.newInstance();
            e.set(v);
            varEditorModel.addElement(e);
            e.addDataEventListener(editorsListener);
        }else if(v instanceof ShaderVariableFloat4){
            ShaderVariableFloat4Editor e = ShaderVariableFloat4Editor.newInstance();
            e.set(v);
            varEditorModel.addElement(e);
            e.addDataEventListener(editorsListener);
        }else if(v instanceof ShaderVariableFloat3 || v instanceof ShaderVariableFloat2){
            ShaderVariableFloat3Editor e = ShaderVariableFloat3Editor.newInstance();
            e.set(v);
            varEditorModel.addElement(e);
            e.addDataEventListener(editorsListener);
        }else{
            // Any other variable type stops the load at this point.
            throw new UnsupportedOperationException(v.getClass()+ " unsupported.");
        }
    }

    public ShaderVariableList get() {
        ShaderVariableList variables = new ShaderVariableList();
        for(int i = 0; i < varEditorModel.getSize(); i++){
            Editor e = (Editor)varEditorModel.getElementAt(i);
            Object value = e.get();
            // Float and integer editors return null while a name or value is missing, so those
            // entries are left out and the list can be shorter than the combo box.
            if(value != null){
                variables.add( (ShaderVariable)value );
            }
        }
        return variables;
    }
}
