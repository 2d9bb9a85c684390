/*
 * Holds the light properties shared by the directional, point and spot wrappers as plain fields,
 * so a light's settings can be kept and edited apart from a live light. Subclasses fill these
 * protected fields in their constructors, add their own geometry fields, report their kind through
 * getType and build a fresh light with createLight. The getters and setters here pass colour
 * references through unchanged, so a ColorRGBA handed to a setter stays shared with the caller
 * until createLight clones it.
 */
package it.beltevo.jupiter.datawrappers;

import com.jme.light.Light;
import com.jme.renderer.ColorRGBA;

public abstract class AbstractLightDataWrapper implements java.io.Serializable {

	protected boolean shadowCaster;

	protected ColorRGBA ambient;

	protected float constant;

	protected ColorRGBA diffuse;

	protected int lightMask;

	protected float linear;

	protected float quadratic;

	protected ColorRGBA specular;

	protected boolean attenuate;

	protected boolean enabled;

	public boolean getShadowCaster() {
		return shadowCaster;
	}

	public void setShadowCaster(boolean shadowCaster) {
		this.shadowCaster = shadowCaster;
	}

	public ColorRGBA getAmbient() {
		return ambient;
	}

	public void setAmbient(ColorRGBA ambient) {
		this.ambient = ambient;
	}

	public float getConstant() {
		return constant;
	}

	public void setConstant(float constant) {
		this.constant = constant;
	}

	public ColorRGBA getDiffuse() {
		return diffuse;
	}

	public void setDiffuse(ColorRGBA diffuse) {
		this.diffuse = diffuse;
	}

	/**
	 * Each subclass returns one fixed constant, so callers can tell the light kind without
	 * checking the class.
	 */
	public abstract Light.Type getType();

	public int getLightMask() {
		return lightMask;
	}

	public void setLightMask(int lightMask) {
		this.lightMask = lightMask;
	}

	public float getLinear() {
		return linear;
	}

	public void setLinear(float linear) {
		this.linear = linear;
	}

	public float getQuadratic() {
		return quadratic;
	}

	public void setQuadratic(float quadratic) {
		this.quadratic = quadratic;
	}

	public ColorRGBA getSpecular() {
		return specular;
	}

	public void setSpecular(ColorRGBA specular) {
		this.specular = specular;
	}

	public boolean getAttenuate() {
		return attenuate;
	}

	public void setAttenuate(boolean attenuate) {
		this.attenuate = attenuate;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Builds a new light from the stored values on every call rather than returning a cached one.
	 */
	public abstract Light createLight();

}
