// Stand-in of the jME 2.0 engine: shading mode, kept and returned.
package com.jme.scene.state;

public class ShadeState extends RenderState {

    public enum ShadeMode { Flat, Smooth }

    private ShadeMode shadeMode = ShadeMode.Smooth;

    public StateType getStateType() { return StateType.Shade; }

    public ShadeMode getShadeMode() { return shadeMode; }
    public void setShadeMode(ShadeMode m) { shadeMode = m; }
}
