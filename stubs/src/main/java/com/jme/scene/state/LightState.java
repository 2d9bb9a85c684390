// Stand-in of the jME 2.0 engine: the lights of a subtree and the global lighting flags, kept and returned.
package com.jme.scene.state;

import com.jme.light.Light;
import com.jme.renderer.ColorRGBA;
import java.util.ArrayList;

public class LightState extends RenderState {

    private final ArrayList<Light> lightList = new ArrayList<Light>();
    private ColorRGBA globalAmbient = new ColorRGBA(0, 0, 0, 1);
    private int lightMask;
    private boolean twoSidedLighting, localViewer, separateSpecular;

    public StateType getStateType() { return StateType.Light; }

    /**
     * Adds the light even when it is already in the list, unlike jME, whose attach skips a
     * duplicate.
     */
    public void attach(Light light) { lightList.add(light); }

    public ArrayList<Light> getLightList() { return lightList; }
    public int getQuantity() { return lightList.size(); }
    public ColorRGBA getGlobalAmbient() { return globalAmbient; }
    public void setGlobalAmbient(ColorRGBA c) { globalAmbient = c; }
    public int getLightMask() { return lightMask; }
    public void setLightMask(int m) { lightMask = m; }
    public boolean getTwoSidedLighting() { return twoSidedLighting; }
    public void setTwoSidedLighting(boolean b) { twoSidedLighting = b; }
    public boolean getLocalViewer() { return localViewer; }
    public void setLocalViewer(boolean b) { localViewer = b; }
    public boolean getSeparateSpecular() { return separateSpecular; }
    public void setSeparateSpecular(boolean b) { separateSpecular = b; }
}
