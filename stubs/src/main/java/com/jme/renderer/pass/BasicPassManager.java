// Stand-in of the jME 2.0 engine: updates and "renders" its passes in order.
package com.jme.renderer.pass;

import com.jme.renderer.Renderer;

import java.util.ArrayList;

public class BasicPassManager {
    private final ArrayList<Pass> passes = new ArrayList<Pass>();

    public void add(Pass toAdd) {
        passes.add(toAdd);
    }

    public void updatePasses(float tpf) {
        for (Pass p : passes) {
            if (p.isEnabled()) {
                p.updatePass(tpf);
            }
        }
    }

    public void renderPasses(Renderer r) {
        for (Pass p : passes) {
            if (p.isEnabled()) {
                p.renderPass(r);
            }
        }
    }
}
