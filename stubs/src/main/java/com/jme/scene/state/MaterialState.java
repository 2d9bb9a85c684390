// Stand-in of the jME 2.0 engine: surface material colours, kept and returned.
package com.jme.scene.state;

import com.jme.renderer.ColorRGBA;

/**
 * Concrete in this stub and built with new, unlike jME 2.0, where the class is abstract and the
 * renderer creates it.
 */
public class MaterialState extends RenderState {

    public enum ColorMaterial { None, Ambient, Diffuse, AmbientAndDiffuse, Specular, Emissive }
    public enum MaterialFace { Front, Back, FrontAndBack }

    private ColorRGBA ambient = new ColorRGBA(0.2f, 0.2f, 0.2f, 1), diffuse = new ColorRGBA(0.8f, 0.8f, 0.8f, 1);
    private ColorRGBA specular = new ColorRGBA(0, 0, 0, 1), emissive = new ColorRGBA(0, 0, 0, 1);
    private float shininess;
    private ColorMaterial colorMaterial = ColorMaterial.None;
    private MaterialFace materialFace = MaterialFace.FrontAndBack;

    public StateType getStateType() { return StateType.Material; }

    public ColorRGBA getAmbient() { return ambient; }
    public void setAmbient(ColorRGBA c) { ambient = c; }
    public ColorRGBA getDiffuse() { return diffuse; }
    public void setDiffuse(ColorRGBA c) { diffuse = c; }
    public ColorRGBA getSpecular() { return specular; }
    public void setSpecular(ColorRGBA c) { specular = c; }
    public ColorRGBA getEmissive() { return emissive; }
    public void setEmissive(ColorRGBA c) { emissive = c; }
    public float getShininess() { return shininess; }
    public void setShininess(float s) { shininess = s; }
    public ColorMaterial getColorMaterial() { return colorMaterial; }
    public void setColorMaterial(ColorMaterial c) { colorMaterial = c; }
    public MaterialFace getMaterialFace() { return materialFace; }
    public void setMaterialFace(MaterialFace f) { materialFace = f; }
}
