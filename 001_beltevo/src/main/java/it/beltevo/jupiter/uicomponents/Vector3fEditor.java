/*
 * Edits a jME Vector3f with three numeric spinners laid out in one row or one column, all sharing
 * the same start value, bounds and step. A change to any spinner makes stateChanged build a new
 * vector from all three models and pass it to fireEvent under the Vector3f.class key. set pushes a
 * vector into the models between disableEvents and enableEvents.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.math.Vector3f;

import it.beltevo.jupiter.event.DataEvent;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Vector3fEditor extends BasicEditor implements ChangeListener {

    private SpinnerNumberModel xModel, yModel, zModel;

    /**
     * Always builds the horizontal layout.
     */
    public static Vector3fEditor newInstance(Float initialValue, Float min, Float max, Float step) {
        return new Vector3fEditor(initialValue, min, max, step, true);
    }

    /**
     * SpinnerNumberModel rejects a null start value and needs min <= initial <= max when bounds
     * are given, so an initial 5 with max 1 throws IllegalArgumentException. A null min or max
     * leaves that side unbounded.
     */
    public Vector3fEditor(Float initialValue, Float min, Float max, Float step, boolean horizontal) {

        // A null step falls back to 0.1.
        if (step == null) {
            step = 0.1f;
        }

        xModel = new SpinnerNumberModel(initialValue, min, max, step);
        yModel = new SpinnerNumberModel(initialValue, min, max, step);
        zModel = new SpinnerNumberModel(initialValue, min, max, step);

        JSpinner xSpinner = new JSpinner(xModel);
        JSpinner ySpinner = new JSpinner(yModel);
        JSpinner zSpinner = new JSpinner(zModel);

        xSpinner.addChangeListener(this);
        ySpinner.addChangeListener(this);
        zSpinner.addChangeListener(this);

        GridBagPanel grid = GridBagPanel.newInstance();

        // Horizontal places label and spinner pairs across row 0 in columns 0 to 5; vertical
        // stacks them in rows 0 to 2 with the labels in column 0. Labels get weight 0, so spare
        // width goes to the spinners.
        if (horizontal) {
            grid.insets(2, 2, 2, 2).fillHorizontal();
            grid.cell(0, 0).weight(0, 0).add("X");
            grid.cell(1, 0).weight(1, 0).add(xSpinner);
            grid.cell(2, 0).weight(0, 0).add("Y");
            grid.cell(3, 0).weight(1, 0).add(ySpinner);
            grid.cell(4, 0).weight(0, 0).add("Z");
            grid.cell(5, 0).weight(1, 0).add(zSpinner);
        } else {
            grid.insets(2, 2, 2, 2).fillHorizontal();
            grid.cell(0, 0).weight(0, 0).add("X");
            grid.cell(1, 0).weight(1, 0).add(xSpinner);
            grid.cell(0, 1).weight(0, 0).add("Y");
            grid.cell(1, 1).weight(1, 0).add(ySpinner);
            grid.cell(0, 2).weight(0, 0).add("Z");
            grid.cell(1, 2).weight(1, 0).add(zSpinner);
        }

        editorComponent = grid.getComponent();

    }

    public Vector3f get() {
        Vector3f data = new Vector3f();
        data.x = xModel.getNumber().floatValue();
        data.y = yModel.getNumber().floatValue();
        data.z = zModel.getNumber().floatValue();
        return data;
    }

    /**
     * Null is rejected, and a value that is not a Vector3f fails the cast with ClassCastException.
     * Each setValue can change a spinner and so reach stateChanged, which is why the three calls
     * are bracketed by disableEvents and enableEvents.
     */
    public void set(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Supplied Vector3f cannot be null");
        }
        disableEvents();
        Vector3f v = (Vector3f) data;
        xModel.setValue(v.x);
        yModel.setValue(v.y);
        zModel.setValue(v.z);
        enableEvents();
    }

    /**
     * Sends the whole vector even when only one axis changed.
     */
    public void stateChanged(ChangeEvent e) {
        DataEvent event = DataEvent.newInstance();
        event.set(Vector3f.class, get());

        fireEvent(event);
    }
}
