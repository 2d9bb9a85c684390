/*
 * Edits a color mask render state through five boolean editors: a master switch and one each for
 * red, green, blue and alpha. set loads a ColorMaskStateDataWrapper into them with events
 * disabled, and get copies them into a new wrapper. Any single toggle makes editorChanged send the
 * full current state as a DataEvent.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.datawrappers.renderstates.ColorMaskStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class ColorMaskStateDataWrapperEditor extends BasicEditor {

    public static ColorMaskStateDataWrapperEditor newInstance() {
        return new ColorMaskStateDataWrapperEditor();
    }
    private BooleanEditor alpha = new BooleanEditor();
    private BooleanEditor red = new BooleanEditor();
    private BooleanEditor green = new BooleanEditor();
    private BooleanEditor blue = new BooleanEditor();
    private BooleanEditor enabled = new BooleanEditor();

    protected ColorMaskStateDataWrapperEditor() {
        // One listener for all five editors; the handler ignores which one changed.
        DataEventListener editorListener = new DataEventListener() {
            public void dataEventPerformed(DataEvent e) {
                editorChanged();
            }
        };

        alpha.addDataEventListener(editorListener);
        enabled.addDataEventListener(editorListener);
        green.addDataEventListener(editorListener);
        blue.addDataEventListener(editorListener);
        red.addDataEventListener(editorListener);
        
        alpha.getComponent().setBorder(new TitledBorder("Alpha Enabled"));
        enabled.getComponent().setBorder(new TitledBorder("Color Mask Enabled"));
        red.getComponent().setBorder(new TitledBorder("Red Enabled"));
        green.getComponent().setBorder(new TitledBorder("Green Enabled"));
        blue.getComponent().setBorder(new TitledBorder("Blue Enabled"));

        // The master switch goes on the first row, followed by red, green, blue and alpha; an
        // empty label fills the final row.
        GridBagPanel grid = new GridBagPanel();
        grid.weight(1.0, 0.0).fillHorizontal();
        grid.cell(0, 0).add(enabled.getComponent());
        grid.nextRow().add(red.getComponent());
        grid.nextRow().add(green.getComponent());
        grid.nextRow().add(blue.getComponent());
        grid.nextRow().add(alpha.getComponent());
        grid.weight(0.0, 1.0).nextRow().add(new JLabel());


        editorComponent = grid.getComponent();
    }

    /**
     * Throws ClassCastException for anything other than a ColorMaskStateDataWrapper, and fails at
     * the first getter on null.
     */
    public void set(Object colorMaskStateDataWrapper) {
        ColorMaskStateDataWrapper data = (ColorMaskStateDataWrapper) colorMaskStateDataWrapper;
        disableEvents();
        
        enabled.set(data.getEnabled());
        alpha.set(data.getAlpha());
        red.set(data.getRed());
        green.set(data.getGreen());
        blue.set(data.getBlue());
        
        enableEvents();
    }

    /**
     * Each call yields a new wrapper filled from the five editors' current values.
     */
    public ColorMaskStateDataWrapper get() {
        ColorMaskStateDataWrapper data = ColorMaskStateDataWrapper.newInstance();

        data.setEnabled(enabled.get());
        data.setAlpha(alpha.get());
        data.setGreen(green.get());
        data.setBlue(blue.get());
        data.setRed(red.get());
        
        return data;
    }

    /**
     * Snapshots the whole mask with get and sends it keyed by ColorMaskStateDataWrapper.class.
     */
    private void editorChanged() {
        DataEvent e = DataEvent.newInstance();
        e.set(ColorMaskStateDataWrapper.class, get());
        fireEvent(e);
    }
}
