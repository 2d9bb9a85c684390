// Stand-in of the jME 2.0 engine: face culling settings, kept and returned.
package com.jme.scene.state;

public class CullState extends RenderState {

    public enum Face { None, Front, Back, FrontAndBack }
    public enum PolygonWind { CounterClockWise, ClockWise }

    /**
     * Culls back faces by default; jME 2.0 starts at Face.None.
     */
    private Face cullFace = Face.Back;
    private PolygonWind polygonWind = PolygonWind.CounterClockWise;

    public StateType getStateType() { return StateType.Cull; }

    public Face getCullFace() { return cullFace; }
    public void setCullFace(Face f) { cullFace = f; }
    public PolygonWind getPolygonWind() { return polygonWind; }
    public void setPolygonWind(PolygonWind w) { polygonWind = w; }
}
