/*
 * Shows a ShadeState wrapper as two stacked, titled sub-editors: an enabled flag and a choice
 * among the ShadeState.ShadeMode values. set copies a wrapper's two values into the sub-editors,
 * with events disabled around the copy. get builds a new wrapper from the sub-editors' current
 * values. A change in either sub-editor goes through one shared listener to fireEvent, which
 * publishes the result of get under the ShadeStateDataWrapper key.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.ShadeState;

import it.beltevo.jupiter.datawrappers.renderstates.ShadeStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.Box;
import javax.swing.border.TitledBorder;

public class ShadeStateDataWrapperEditor extends BasicEditor {

    public static ShadeStateDataWrapperEditor newInstance() {
        return new ShadeStateDataWrapperEditor();
    }

    private BooleanEditor enabled = BooleanEditor.newInstance();
    private EnumEditor<ShadeState.ShadeMode> shadeMode = EnumEditor.newInstance(ShadeState.ShadeMode.values());

    protected ShadeStateDataWrapperEditor() {
        // Both sub-editors share this listener, so a change in either one produces the same
        // full-snapshot event, and the event does not say which field changed.
        DataEventListener jumper = new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                fireEvent();
            }
        };

        enabled.addDataEventListener(jumper);
        shadeMode.addDataEventListener(jumper);

        enabled.getComponent().setBorder(new TitledBorder("Enabled"));
        shadeMode.getComponent().setBorder(new TitledBorder("Shade Mode"));

        GridBagPanel grid = new GridBagPanel();
        grid.weight(1.0, 0.0).fillHorizontal();
        grid.cell(0, 0).add(enabled.getComponent());
        grid.cell(0, 1).add(shadeMode.getComponent());
        // The glue cell is the only one given vertical weight, so any extra height goes below the
        // two fields instead of stretching them.
        grid.cell(0, 2).weight(0.0, 1.0).add(Box.createGlue());
        editorComponent = grid.getComponent();
    }

    public void set(Object shadeStateDataWrapper) {
        ShadeStateDataWrapper data = (ShadeStateDataWrapper) shadeStateDataWrapper;
        disableEvents();
        enabled.set(data.getEnabled());
        shadeMode.set(data.getShadeMode());
        enableEvents();
    }

    public ShadeStateDataWrapper get() {
        ShadeStateDataWrapper data = ShadeStateDataWrapper.newInstance();
        data.setEnabled(enabled.get());
        data.setShadeMode(shadeMode.get());
        return data;
    }

    private void fireEvent() {
        DataEvent e = DataEvent.newInstance();
        e.set(ShadeStateDataWrapper.class, get());
        fireEvent(e);
    }
}
