package it.beltevo.jupiter.uicomponents;

/**
 * Float editor for an angle in degrees, 0 to 360.
 */
public class AngleEditor extends FloatEditor {

    public static AngleEditor newInstance() {
        return new AngleEditor();
    }

    protected AngleEditor() {
        super(null, 0f, 0f, 360f, 1f);
    }
}
