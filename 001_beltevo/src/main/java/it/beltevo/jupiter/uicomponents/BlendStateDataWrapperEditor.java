/*
 * Edits a BlendStateDataWrapper through twelve sub-editors stacked in titled rows. set loads a
 * wrapper into the sub-editors with events suppressed, and get reads them back into a new wrapper.
 * Any sub-editor change runs editorChanged, which publishes a DataEvent holding a complete wrapper
 * from get, so listeners receive every field, not just the one changed.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.BlendState;

import it.beltevo.jupiter.datawrappers.renderstates.BlendStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.Box;
import javax.swing.border.TitledBorder;

/**
 * Form for a BlendStateDataWrapper: one sub-editor per field. Any sub-editor change is re-published
 * as a single event carrying a freshly built wrapper.
 */
public class BlendStateDataWrapperEditor extends BasicEditor {

    private BooleanEditor enabled = BooleanEditor.newInstance();
    private BooleanEditor blendEnabled = BooleanEditor.newInstance();
    private EnumEditor<BlendState.SourceFunction> sourceFunctionRGB = EnumEditor.newInstance(BlendState.SourceFunction.values());
    private EnumEditor<BlendState.DestinationFunction> destinationFunctionRGB = EnumEditor.newInstance(BlendState.DestinationFunction.values());
    private EnumEditor<BlendState.BlendEquation> blendEquationRGB = EnumEditor.newInstance(BlendState.BlendEquation.values());
    private EnumEditor<BlendState.SourceFunction> sourceFunctionAlpha = EnumEditor.newInstance(BlendState.SourceFunction.values());
    private EnumEditor<BlendState.DestinationFunction> destinationFunctionAlpha = EnumEditor.newInstance(BlendState.DestinationFunction.values());
    private EnumEditor<BlendState.BlendEquation> blendEquationAlpha = EnumEditor.newInstance(BlendState.BlendEquation.values());
    private ColorRGBAEditor constantColor = ColorRGBAEditor.newInstance();
    private BooleanEditor testEnabled = BooleanEditor.newInstance();
    private EnumEditor<BlendState.TestFunction> testFunction = EnumEditor.newInstance(BlendState.TestFunction.values());
    /**
     * Going by the argument order AngleEditor uses, reference starts at 1 within 0 to 1 and steps
     * by 0.1.
     */
    private FloatEditor reference = FloatEditor.newInstance(1f, 0f, 1f, 0.1f);

    public BlendStateDataWrapperEditor() {
        // One listener serves all twelve sub-editors, since any change republishes the whole form.
        DataEventListener editorListener = new DataEventListener() {
            @Override
            public void dataEventPerformed(DataEvent e) {
                editorChanged();
            }
        };
        // editors and titles are parallel arrays: editors[i] is titled titles[i], so a new field
        // must be added to both at the same index, or the loop labels rows with the wrong titles
        // or runs past the end of titles.
        BasicEditor[] editors = {enabled, blendEnabled, sourceFunctionRGB, destinationFunctionRGB, blendEquationRGB,
                sourceFunctionAlpha, destinationFunctionAlpha, blendEquationAlpha, constantColor, testEnabled, testFunction, reference};
        String[] titles = {"Enabled", "Blend Enabled", "Source Function RGB", "Destination Function RGB", "Blend Equation RGB",
                "Source Function Alpha", "Destination Function Alpha", "Blend Equation Alpha", "Constant Color", "Test Enabled",
                "Test Function", "Reference"};
        GridBagPanel grid = new GridBagPanel();
        grid.weight(1.0, 0.0).fillHorizontal();
        for (int i = 0; i < editors.length; i++) {
            editors[i].getComponent().setBorder(new TitledBorder(titles[i]));
            editors[i].addDataEventListener(editorListener);
            // Each editor takes its own row, so the array order is the order shown from top to
            // bottom.
            grid.nextRow().add(editors[i]);
        }
        // The glue row takes all extra vertical space, keeping the editors at the top.
        grid.weight(0.0, 1.0).nextRow().add(Box.createVerticalGlue());
        editorComponent = grid.getComponent();
    }

    private void editorChanged() {
        DataEvent e = DataEvent.newInstance();
        // The event key is the wrapper class, and the value is a new wrapper, never one held by
        // this editor.
        e.set(BlendStateDataWrapper.class, this.get());
        fireEvent(e);
    }

    @Override
    public void set(Object blendStateDataWrapper) {
        // An argument of any other type throws ClassCastException.
        BlendStateDataWrapper data = (BlendStateDataWrapper) blendStateDataWrapper;
        // Sub-editors may fire while being set; with events disabled, editorChanged's fireEvent
        // drops those events, so loading a wrapper publishes nothing. enableEvents must follow, or
        // later user edits would be dropped too.
        disableEvents();
        enabled.set(data.getEnabled());
        blendEnabled.set(data.getBlendEnabled());
        sourceFunctionRGB.set(data.getSourceFunctionRGB());
        destinationFunctionRGB.set(data.getDestinationFunctionRGB());
        blendEquationRGB.set(data.getBlendEquationRGB());
        sourceFunctionAlpha.set(data.getSourceFunctionAlpha());
        destinationFunctionAlpha.set(data.getDestinationFunctionAlpha());
        blendEquationAlpha.set(data.getBlendEquationAlpha());
        constantColor.set(data.getConstantColor());
        testEnabled.set(data.getTestEnabled());
        testFunction.set(data.getTestFunction());
        reference.set(data.getReference());
        enableEvents();
    }

    @Override
    public BlendStateDataWrapper get() {
        // A fresh wrapper is built on each call, so callers may keep or change it without touching
        // the editor.
        BlendStateDataWrapper data = BlendStateDataWrapper.newInstance();
        data.setEnabled(enabled.get());
        data.setBlendEnabled(blendEnabled.get());
        data.setSourceFunctionRGB(sourceFunctionRGB.get());
        data.setDestinationFunctionRGB(destinationFunctionRGB.get());
        data.setBlendEquationRGB(blendEquationRGB.get());
        data.setSourceFunctionAlpha(sourceFunctionAlpha.get());
        data.setDestinationFunctionAlpha(destinationFunctionAlpha.get());
        data.setBlendEquationAlpha(blendEquationAlpha.get());
        data.setConstantColor(constantColor.get());
        data.setTestEnabled(testEnabled.get());
        data.setTestFunction(testFunction.get());
        data.setReference(reference.get());
        return data;
    }
}
