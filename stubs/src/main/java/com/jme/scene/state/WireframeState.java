// Stand-in of the jME 2.0 engine: wireframe drawing settings, kept and returned.
package com.jme.scene.state;

public class WireframeState extends RenderState {

    public enum Face { Front, Back, FrontAndBack }

    private Face face = Face.Front;
    private float lineWidth = 1;
    private boolean antialiased;

    public StateType getStateType() { return StateType.Wireframe; }

    public Face getFace() { return face; }
    public void setFace(Face f) { face = f; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float w) { lineWidth = w; }
    public boolean isAntialiased() { return antialiased; }
    public void setAntialiased(boolean b) { antialiased = b; }
}
