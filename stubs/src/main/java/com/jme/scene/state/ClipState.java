// Stand-in of the jME 2.0 engine: six user clip planes, kept and returned.
package com.jme.scene.state;

/**
 * Concrete here; abstract in jME 2.0, where the renderer creates it.
 */
public class ClipState extends RenderState {

    private final boolean[] planeEnabled = new boolean[6];
    private final double[][] planeEq = new double[6][4];

    public StateType getStateType() { return StateType.Clip; }

    public void setEnableClipPlane(int plane, boolean enabled) { planeEnabled[plane] = enabled; }
    public boolean getPlaneEnabled(int plane) { return planeEnabled[plane]; }
    public double getPlaneEq(int plane, int i) { return planeEq[plane][i]; }

    public void setClipPlaneEquation(int plane, double a, double b, double c, double d) {
        planeEq[plane] = new double[] { a, b, c, d };
    }
}
