// Stand-in of the jME 2.0 engine: the bloom pass, keeping its spatials and settings.
package com.jmex.effects.glsl;

import com.jme.renderer.Camera;
import com.jme.renderer.pass.Pass;

public class BloomRenderPass extends Pass {
    private transient Camera cam;
    private boolean useCurrentScene;

    public BloomRenderPass(Camera cam, int renderScale) {
        this.cam = cam;
    }

    public void setUseCurrentScene(boolean useCurrentScene) {
        this.useCurrentScene = useCurrentScene;
    }
}
