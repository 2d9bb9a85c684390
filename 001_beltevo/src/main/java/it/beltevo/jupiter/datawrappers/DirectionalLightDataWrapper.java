/*
 * Stores a directional light's settings plus its direction, and converts both ways with the
 * library light. The source constructor copies a DirectionalLight's values in, and createLight
 * builds a new DirectionalLight out. Colours and the direction are cloned on both paths, so the
 * wrapper never shares those objects with a light it came from or produced; getDirection and
 * setDirection, however, hand over the stored vector itself.
 */
package it.beltevo.jupiter.datawrappers;

import com.jme.light.DirectionalLight;
import com.jme.light.Light;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;

public class DirectionalLightDataWrapper extends AbstractLightDataWrapper {

	private Vector3f direction;

	public static DirectionalLightDataWrapper newInstance() {
		return new DirectionalLightDataWrapper();
	}

	public static DirectionalLightDataWrapper newInstance(DirectionalLight source) {
		return new DirectionalLightDataWrapper(source);
	}

	/**
	 * Initializes the object.
	 */
	protected DirectionalLightDataWrapper() {
		// Defaults give a disabled light that casts no shadow, with a zero direction vector,
		// ambient of 0.4 on each colour channel with alpha 1, constant attenuation 1 and no linear
		// or quadratic falloff.
		direction = new Vector3f();
		ambient = new ColorRGBA(0.4f, 0.4f, 0.4f, 1f);
		diffuse = new ColorRGBA();
		specular = new ColorRGBA();
		attenuate = false;
		constant = 1f;
		linear = 0f;
		quadratic = 0f;
		lightMask = 0;
		enabled = false;
		shadowCaster = false;
	}

	/**
	 * Initializes the object.
	 */
	protected DirectionalLightDataWrapper(DirectionalLight source) {
		// Every property is read from the source; a null direction or colour on the source throws
		// NullPointerException at its clone call.
		direction = source.getDirection().clone();
		ambient = source.getAmbient().clone();
		diffuse = source.getDiffuse().clone();
		specular = source.getSpecular().clone();
		attenuate = source.isAttenuate();
		constant = source.getConstant();
		linear = source.getLinear();
		quadratic = source.getQuadratic();
		lightMask = source.getLightMask();
		enabled = source.isEnabled();
		shadowCaster = source.isShadowCaster();
	}

	public Vector3f getDirection() {
		return direction;
	}

	public void setDirection(Vector3f newDirection) {
		direction = newDirection;
	}

	@Override
	public Light.Type getType() {
		return Light.Type.Directional;
	}

	@Override
	public DirectionalLight createLight() {
		DirectionalLight light = new DirectionalLight();
		light.setAmbient(getAmbient().clone());
		light.setAttenuate(getAttenuate());
		light.setConstant(getConstant());
		light.setDiffuse(getDiffuse().clone());
		// A null stored earlier through setDirection or a colour setter throws
		// NullPointerException here, since each of these values is cloned.
		light.setDirection(getDirection().clone());
		light.setEnabled(getEnabled());
		light.setLightMask(getLightMask());
		light.setLinear(getLinear());
		light.setQuadratic(getQuadratic());
		light.setShadowCaster(getShadowCaster());
		light.setSpecular(getSpecular().clone());
		return light;
	}

}
