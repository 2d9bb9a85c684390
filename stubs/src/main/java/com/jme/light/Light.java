// Stand-in of the jME 2.0 engine: colours, attenuation and flags common to every light, kept and returned.
package com.jme.light;

import com.jme.renderer.ColorRGBA;
import java.io.Serializable;

public abstract class Light implements Serializable {

    public enum Type { Directional, Point, Spot }

    private ColorRGBA ambient = new ColorRGBA(0.4f, 0.4f, 0.4f, 1), diffuse = new ColorRGBA(1, 1, 1, 1);
    private ColorRGBA specular = new ColorRGBA(1, 1, 1, 1);
    private boolean attenuate, enabled, shadowCaster;
    private float constant = 1, linear, quadratic;
    private int lightMask;

    public abstract Type getType();

    public ColorRGBA getAmbient() { return ambient; }
    public void setAmbient(ColorRGBA c) { ambient = c; }
    public ColorRGBA getDiffuse() { return diffuse; }
    public void setDiffuse(ColorRGBA c) { diffuse = c; }
    public ColorRGBA getSpecular() { return specular; }
    public void setSpecular(ColorRGBA c) { specular = c; }
    public boolean isAttenuate() { return attenuate; }
    public void setAttenuate(boolean b) { attenuate = b; }
    public float getConstant() { return constant; }
    public void setConstant(float f) { constant = f; }
    public float getLinear() { return linear; }
    public void setLinear(float f) { linear = f; }
    public float getQuadratic() { return quadratic; }
    public void setQuadratic(float f) { quadratic = f; }
    public int getLightMask() { return lightMask; }
    public void setLightMask(int m) { lightMask = m; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean b) { enabled = b; }
    public boolean isShadowCaster() { return shadowCaster; }
    public void setShadowCaster(boolean b) { shadowCaster = b; }
}
