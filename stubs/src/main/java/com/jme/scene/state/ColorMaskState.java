// Stand-in of the jME 2.0 engine: colour channel write mask, kept and returned.
package com.jme.scene.state;

/**
 * Concrete here; abstract in jME 2.0, where the renderer creates it.
 */
public class ColorMaskState extends RenderState {

    private boolean red = true, green = true, blue = true, alpha = true;

    public StateType getStateType() { return StateType.ColorMask; }

    public boolean getRed() { return red; }
    public void setRed(boolean b) { red = b; }
    public boolean getGreen() { return green; }
    public void setGreen(boolean b) { green = b; }
    public boolean getBlue() { return blue; }
    public void setBlue(boolean b) { blue = b; }
    public boolean getAlpha() { return alpha; }
    public void setAlpha(boolean b) { alpha = b; }
}
