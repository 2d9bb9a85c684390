/*
 * Wraps a number spinner as an editor for one float, with an optional label on its left; every
 * spinner change fires a DataEvent holding the current value under Float.class.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FloatEditor
        extends BasicEditor
{

    private SpinnerNumberModel model;

    public static FloatEditor newInstance(String label, Float value, Float min, Float max, Float step)
    {
        return new FloatEditor(label, value, min, max, step);
    }
    
    public static FloatEditor newInstance(Float value, Float min, Float max, Float step)
    {
        return new FloatEditor(null, value, min, max, step);
    }
    
    protected FloatEditor(String label, Float value, Float min, Float max, Float step)
    {
        // SpinnerNumberModel needs a non-null value and step, and a value between min and max, or
        // it throws IllegalArgumentException; a null min or max leaves that side unbounded.
        this.model = new SpinnerNumberModel(value, min, max, step);
        JSpinner spinner = new JSpinner(this.model);
        JPanel container = new JPanel(new GridBagLayout());
        GridBagConstraints lim = new GridBagConstraints();
        lim.fill = GridBagConstraints.HORIZONTAL;
        lim.gridy = 0;
        lim.gridx = 0;
        // Without a label this -1 is replaced by 1 before anything is added; with a label, the
        // label gets weight 0 so the spinner takes all extra width.
        lim.weightx = -1;
        if (label != null)
        {
            lim.weightx = 0;
            container.add(new JLabel(label), lim);
            // Four pixels between label and spinner; the inset stays on the shared constraints
            // that are reused for the spinner.
            lim.insets.left = 4;
        }
        lim.weightx = 1;
        // The spinner always goes in column 1; when there is no label, the empty column 0 takes no
        // width in GridBagLayout.
        lim.gridx++;
        container.add(spinner, lim);
        spinner.addChangeListener(this.changeListener);
        this.editorComponent = container;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private final ChangeListener changeListener = new ChangeListener()
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            DataEvent de = DataEvent.newInstance();
            de.set(Float.class, FloatEditor.this.get());
            FloatEditor.this.fireEvent(de);
        }
    };

    @Override
    public void set(Object number)
    {
        // setValue needs a Number; null or any other type makes the model throw
        // IllegalArgumentException.
        this.disableEvents();
        this.model.setValue(number);
        this.enableEvents();
    }

    @Override
    public Float get()
    {
        // Converts whatever Number the model holds, for example a Double passed to set, to float.
        return this.model.getNumber().floatValue();
    }
}
