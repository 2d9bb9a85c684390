/*
 * Edits a ColorRGBA through four spinners, one each for red, green, blue and alpha, with a swatch
 * panel below that shows the resulting color. Every spinner change repaints the swatch and fires a
 * DataEvent holding a newly built ColorRGBA. set loads a color into the spinner models with events
 * disabled, and get reads the models back as floats.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.renderer.ColorRGBA;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorRGBAEditor extends BasicEditor {

    public static ColorRGBAEditor newInstance() {
        return new ColorRGBAEditor();
    }
    /**
     * Arguments are initial value, minimum, maximum and step, so stepping stays between 0 and 1 in
     * steps of 0.1.
     */
    private SpinnerNumberModel rModel = new SpinnerNumberModel(0d,0d,1d,0.1d);
    private SpinnerNumberModel gModel = new SpinnerNumberModel(0d,0d,1d,0.1d);
    private SpinnerNumberModel bModel = new SpinnerNumberModel(0d,0d,1d,0.1d);
    /**
     * Alpha starts at 1 while red, green and blue start at 0, so a fresh editor holds opaque
     * black.
     */
    private SpinnerNumberModel aModel = new SpinnerNumberModel(1d,0d,1d,0.1d);
    private JPanel preview = new JPanel();

    /**
     * changeListener is declared at the bottom, but as a field initializer it is already set when
     * this constructor body runs, so the spinners never register null.
     */
    protected ColorRGBAEditor() {
        preview.setOpaque(true);
        preview.setPreferredSize(new Dimension(10,24));
        
        JSpinner rSpinner = new JSpinner(rModel);
        JSpinner gSpinner = new JSpinner(gModel);
        JSpinner bSpinner = new JSpinner(bModel);
        JSpinner aSpinner = new JSpinner(aModel);
        JLabel rLabel = new JLabel("Red");
        JLabel gLabel = new JLabel("Green");
        JLabel bLabel = new JLabel("Blue");
        JLabel aLabel = new JLabel("Alpha");
        
        rSpinner.addChangeListener(changeListener);
        gSpinner.addChangeListener(changeListener);
        bSpinner.addChangeListener(changeListener);
        aSpinner.addChangeListener(changeListener);
        
        JPanel container = new JPanel(new GridBagLayout());
        // One constraints object is reused: each label cell gets weight 0 and small side insets,
        // each spinner cell gets weight 1 and no side insets, and each cell moves one column to
        // the right.
        GridBagConstraints lim = new GridBagConstraints();
        lim.fill = GridBagConstraints.HORIZONTAL;
        lim.gridx = 0;
        lim.gridy = 0;
        lim.weightx = 0;
        lim.insets.right = 4;
        lim.insets.left = 2;
        container.add(rLabel, lim);
        
        lim.gridx++;
        lim.weightx = 1;
        lim.insets.right = 0;
        lim.insets.left = 0;
        container.add(rSpinner,lim);
        
        lim.gridx++;
        lim.weightx = 0;
        lim.insets.right = 4;
        lim.insets.left = 2;
        container.add(gLabel, lim);
        
        lim.gridx++;
        lim.weightx = 1;
        lim.insets.right = 0;
        lim.insets.left = 0;
        container.add(gSpinner,lim);
        
        lim.gridx++;
        lim.weightx = 0;
        lim.insets.right = 4;
        lim.insets.left = 2;
        container.add(bLabel, lim);
        
        lim.gridx++;
        lim.weightx = 1;
        lim.insets.right = 0;
        lim.insets.left = 0;
        container.add(bSpinner,lim);

        lim.gridx++;
        lim.weightx = 0;
        lim.insets.right = 4;
        lim.insets.left = 2;
        container.add(aLabel, lim);
        
        lim.gridx++;
        lim.weightx = 1;
        lim.insets.right = 0;
        lim.insets.left = 0;
        container.add(aSpinner,lim);

        // After the alpha spinner gridx is 7, so the swatch spans 8 columns, the full width of row
        // 1.
        lim.gridwidth = lim.gridx + 1;
        lim.gridx = 0;
        lim.gridy = 1;
        lim.insets.top = 2;
        container.add(preview, lim);

        editorComponent = container;
    }

    /**
     * Each setValue makes its spinner notify changeListener, so the swatch is also refreshed
     * during set; the float components are widened to Double for the models.
     */
    public void set(Object colorRGBAValue) {
        ColorRGBA value = (ColorRGBA) colorRGBAValue;
        disableEvents();
        rModel.setValue(new Double(value.r));
        gModel.setValue(new Double(value.g));
        bModel.setValue(new Double(value.b));
        aModel.setValue(new Double(value.a));
        enableEvents();
    }

    public ColorRGBA get() {
        return new ColorRGBA(rModel.getNumber().floatValue(),
                             gModel.getNumber().floatValue(),
                             bModel.getNumber().floatValue(),
                             aModel.getNumber().floatValue());
    }

    /**
     * Calls get() twice, once for the swatch and once for the event. new Color(int) ignores the
     * top byte of the packed ARGB value, so the swatch always appears opaque whatever alpha is.
     */
    private final ChangeListener changeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            Color color = new Color(get().asIntARGB());
            preview.setBackground(color);
            DataEvent de = DataEvent.newInstance();
            de.set(ColorRGBA.class, get());
            fireEvent(de);
        }
    };
}
