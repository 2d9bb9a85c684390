/*
 * Provides a small named sphere, radius 0.05 with 10 by 10 samples, whose bounding sphere is
 * fitted at construction.
 */
package it.beltevo.jupiter.spatials;

import com.jme.bounding.BoundingSphere;
import com.jme.bounding.BoundingVolume;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.shape.Sphere;

import java.io.Serializable;

public class LightToken extends Sphere implements Serializable {

    public static LightToken newInstance(String uid) {
        return new LightToken(uid);
    }

    protected LightToken(String uid) {
        super(uid, 10, 10, 0.05f);
        this.setModelBound(new BoundingSphere());
        updateModelBound();
    }

    /**
     * Builds no geometry and sets no bound; only the named constructor shapes the sphere.
     */
    public LightToken() {
    }

    /**
     * These overrides only add final, so the calls made from the constructor cannot reach a
     * subclass override.
     */
    @Override
    public final void setDefaultColor(ColorRGBA color) {
        super.setDefaultColor(color);
    }

    @Override
    public final void setModelBound(BoundingVolume modelBound) {
        super.setModelBound(modelBound);
    }

    @Override
    public final void updateModelBound() {
        super.updateModelBound();
    }
}
