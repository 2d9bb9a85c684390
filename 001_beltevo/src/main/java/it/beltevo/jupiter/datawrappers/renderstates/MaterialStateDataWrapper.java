/*
 * Keeps copies of a MaterialState's ambient, diffuse, specular and emissive colours, its
 * shininess, material face, colour-material mode and enabled flag, and stores them as a fixed-size
 * binary record. The constructors, getters and setters work on copies of ColorRGBA objects, so
 * callers never hold the wrapper's own colour instances. writeBinary and readBinary use one fixed
 * field order. Colours go as packed ARGB ints and enums as ordinals.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.renderer.ColorRGBA;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.RenderState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MaterialStateDataWrapper implements RenderStateDataWrapper {

    private boolean enabled;
    private ColorRGBA ambient;
    private ColorRGBA diffuse;
    private ColorRGBA specular;
    private ColorRGBA emissive;
    private float shininess;
    private MaterialState.MaterialFace materialFace;
    private MaterialState.ColorMaterial colorMaterial;

    /**
     * Equivalent to calling protected constructor, but always return a new instance
     * @return a new MaterialStateDataWrapper
     */
    public static MaterialStateDataWrapper newInstance() {
        return new MaterialStateDataWrapper();
    }
    public static MaterialStateDataWrapper newInstance(MaterialState ms){
        return new MaterialStateDataWrapper(ms);
    }

    /**
     * The defaults are gray for all four colours, shininess 0.5, front face, no colour material,
     * and disabled.
     */
    protected MaterialStateDataWrapper() {
	this.ambient = new ColorRGBA(ColorRGBA.gray);
	this.diffuse = new ColorRGBA(ColorRGBA.gray);
	this.specular = new ColorRGBA(ColorRGBA.gray);
	this.emissive = new ColorRGBA(ColorRGBA.gray);
	this.shininess = .5f;
	this.materialFace = MaterialState.MaterialFace.Front;
	this.colorMaterial = MaterialState.ColorMaterial.None;
        this.enabled = false;
    }

    protected MaterialStateDataWrapper(MaterialState source) {
        this.ambient = new ColorRGBA(source.getAmbient());
	this.diffuse = new ColorRGBA(source.getDiffuse());
	this.specular = new ColorRGBA(source.getSpecular());
	this.emissive = new ColorRGBA(source.getEmissive());
	this.shininess = source.getShininess();
	this.materialFace = source.getMaterialFace();
	this.colorMaterial = source.getColorMaterial();
	this.enabled = source.isEnabled();
    }

    public RenderState.StateType getTargetStateType() {
        return RenderState.StateType.Material;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean state) {
        this.enabled = state;
    }

    /**
     * A copy is returned so that changing the result does not alter the stored colour. The other
     * colour getters follow the same rule.
     */
    public ColorRGBA getAmbient() {
        return new ColorRGBA(ambient);
    }

    public void setAmbient(ColorRGBA ambient) {
        this.ambient = new ColorRGBA(ambient);
    }

    public ColorRGBA getDiffuse() {
        return new ColorRGBA(diffuse);
    }

    public void setDiffuse(ColorRGBA diffuse) {
        this.diffuse = new ColorRGBA(diffuse);
    }

    public ColorRGBA getSpecular() {
        return new ColorRGBA(specular);
    }

    public void setSpecular(ColorRGBA specular) {
        this.specular = new ColorRGBA(specular);
    }

    public ColorRGBA getEmissive() {
        return new ColorRGBA(emissive);
    }

    /**
     * The components are copied into the existing emissive object instead of replacing it. Because
     * getEmissive returns a copy, callers see the same behaviour as with the other setters.
     */
    public void setEmissive(ColorRGBA emissive) {
        this.emissive.r = emissive.r;
        this.emissive.g = emissive.g;
        this.emissive.b = emissive.b;
        this.emissive.a = emissive.a;
    }

    public float getShininess() {
        return shininess;
    }

    public void setShininess(float shininess) {
        this.shininess = shininess;
    }

    public MaterialState.MaterialFace getMaterialFace() {
        return materialFace;
    }

    public void setMaterialFace(MaterialState.MaterialFace materialFace) {
        this.materialFace = materialFace;
    }

    public MaterialState.ColorMaterial getColorMaterial() {
        return colorMaterial;
    }

    public void setColorMaterial(MaterialState.ColorMaterial colorMaterial) {
        this.colorMaterial = colorMaterial;
    }

    /**
     * The record is always 29 bytes: four colour ints (16 bytes), two enum ordinals (8 bytes), one
     * boolean (1 byte) and one float (4 bytes). readBinary must use this exact order.
     */
    public void writeBinary(DataOutput out) throws IOException {
        out.writeInt(ambient.asIntARGB());
        // Storing an ordinal ties the data to the declaration order of the enum constants.
        out.writeInt(colorMaterial.ordinal());
        out.writeInt(diffuse.asIntARGB());
        out.writeInt(emissive.asIntARGB());
        out.writeBoolean(enabled);
        out.writeInt(materialFace.ordinal());
        out.writeFloat(shininess);
        out.writeInt(specular.asIntARGB());
    }

    public void readBinary(DataInput in) throws IOException {
        ambient = readColor(in);
        // An ordinal outside the range of values() throws an ArrayIndexOutOfBoundsException here.
        colorMaterial = MaterialState.ColorMaterial.values()[in.readInt()];
        diffuse = readColor(in);
        emissive = readColor(in);
        enabled = in.readBoolean();
        materialFace = MaterialState.MaterialFace.values()[in.readInt()];
        shininess = in.readFloat();
        specular = readColor(in);
    }

    private ColorRGBA readColor(DataInput in) throws IOException{
        ColorRGBA color = new ColorRGBA();
        color.fromIntARGB(in.readInt());
        return color;
    }
}
