// Stand-in of the jME 2.0 engine: a render pass that keeps its spatials and draws nothing.
package com.jme.renderer.pass;

import com.jme.renderer.Renderer;
import com.jme.scene.Spatial;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class Pass implements Serializable {
    protected ArrayList<Spatial> spatials = new ArrayList<Spatial>();
    protected boolean enabled = true;

    public void add(Spatial toAdd) {
        spatials.add(toAdd);
    }

    public void remove(Spatial toRemove) {
        spatials.remove(toRemove);
    }

    public void removeAll() {
        spatials.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void updatePass(float tpf) {
    }

    /**
     * Does nothing here. In jME this applies the pass states and then runs the subclass's render
     * step.
     */
    public void renderPass(Renderer r) {
    }

    public void cleanUp() {
    }
}
