// Stand-in of the jME 2.0 engine: the water reflection pass, keeping its plane, skybox and scenes.
package com.jmex.effects.water;

import com.jme.math.Plane;
import com.jme.renderer.Camera;
import com.jme.renderer.pass.Pass;
import com.jme.scene.Node;
import com.jme.scene.Spatial;

import java.util.ArrayList;

public class WaterRenderPass extends Pass {
    private transient Camera cam;
    private Plane waterPlane;
    private Node skybox;
    private final ArrayList<Spatial> reflectedScenes = new ArrayList<Spatial>();
    private final ArrayList<Spatial> waterSpatials = new ArrayList<Spatial>();

    public WaterRenderPass(Camera cam, int renderScale, boolean useProjectedShader, boolean useRefraction) {
        this.cam = cam;
    }

    public void setWaterPlane(Plane waterPlane) {
        this.waterPlane = waterPlane;
    }

    public void setSkybox(Node skybox) {
        this.skybox = skybox;
    }

    public void setReflectedScene(Node scene) {
        reflectedScenes.clear();
        reflectedScenes.add(scene);
    }

    public void addReflectedScene(Spatial scene) {
        reflectedScenes.add(scene);
    }

    public void removeReflectedScene(Spatial scene) {
        reflectedScenes.remove(scene);
    }

    public void setWaterEffectOnSpatial(Spatial spatial) {
        waterSpatials.add(spatial);
    }

    /**
     * Empty here, while jME's pass reloads its water shader program and its cleanup frees the
     * pass's render textures.
     */
    public void reloadShader() {
    }

    public void cleanup() {
    }
}
