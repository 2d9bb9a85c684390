package it.beltevo.jupiter.uicomponents;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * A titled border (the label may be null) with an inner gap of the given pixels on every side.
 */
public class LabeledBorder extends CompoundBorder {

    public static LabeledBorder newInstance(String label, int gap) {
        return new LabeledBorder(label, gap);
    }

    public LabeledBorder(String label, int gap) {
        super(new TitledBorder(label), new EmptyBorder(gap, gap, gap, gap));
    }
}
