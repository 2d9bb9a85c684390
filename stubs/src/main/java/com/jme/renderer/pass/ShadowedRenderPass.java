// Stand-in of the jME 2.0 engine: the stencil shadow pass, keeping its occluders and settings.
package com.jme.renderer.pass;

import com.jme.renderer.ColorRGBA;
import com.jme.scene.Spatial;

import java.util.ArrayList;

/**
 * This stub only stores occluders and settings. It inherits Pass's empty renderPass, so unlike jME
 * it builds and draws no shadow volumes.
 */
public class ShadowedRenderPass extends Pass {
    public enum LightingMethod { Additive, Modulative }

    protected ArrayList<Spatial> occluders = new ArrayList<Spatial>();
    protected boolean renderShadows;
    protected LightingMethod lightingMethod = LightingMethod.Additive;
    protected ColorRGBA shadowColor;

    public void addOccluder(Spatial toAdd) {
        occluders.add(toAdd);
    }

    public void removeOccluder(Spatial toRemove) {
        occluders.remove(toRemove);
    }

    public void clearOccluders() {
        occluders.clear();
    }

    public void setRenderShadows(boolean renderShadows) {
        this.renderShadows = renderShadows;
    }

    public void setLightingMethod(LightingMethod method) {
        lightingMethod = method;
    }

    public void setShadowColor(ColorRGBA color) {
        shadowColor = color;
    }
}
