/*
 * Stores a spot light's settings: the shared colour and attenuation fields plus a direction, a
 * cone angle and an exponent. A wrapper comes either from defaults or from copying an existing
 * SpotLight, is edited through its setters, and is turned into a new SpotLight by createLight.
 * Colours and the direction are cloned both when copied in and when building, so a wrapper and the
 * lights it touches never share those objects.
 */
package it.beltevo.jupiter.datawrappers;

import com.jme.light.Light;
import com.jme.light.SpotLight;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;

public class SpotLightDataWrapper extends AbstractLightDataWrapper {

	private float angle;

	private Vector3f direction;

	private float exponent;

	public static SpotLightDataWrapper newInstance() {
		return new SpotLightDataWrapper();
	}

	public static SpotLightDataWrapper newInstance(SpotLight source) {
		return new SpotLightDataWrapper(source);
	}

	/**
	 * Initializes the object.
	 */
	protected SpotLightDataWrapper() {
		direction = new Vector3f();
		// Unlike the directional and point wrappers, the default ambient here is black (0, 0, 0)
		// with alpha 1.
		ambient = new ColorRGBA(0f, 0f, 0f, 1f);
		diffuse = new ColorRGBA();
		specular = new ColorRGBA();
		attenuate = false;
		constant = 1f;
		linear = 0f;
		quadratic = 0f;
		lightMask = 0;
		enabled = false;
		shadowCaster = false;

		// Angle and exponent start at 0 and the direction at the zero vector; createLight passes
		// these through unchanged, so a default wrapper builds a spot light with exactly those
		// values.
		angle = 0;
		exponent = 0;
	}

	/**
	 * Initializes the object.
	 */
	protected SpotLightDataWrapper(SpotLight source) {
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

		// Angle and exponent are floats copied by value; only the direction needs a clone to avoid
		// sharing the source's vector.
		angle = source.getAngle();
		direction = source.getDirection().clone();
		exponent = source.getExponent();
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public Vector3f getDirection() {
		return direction;
	}

	public void setDirection(Vector3f direction) {
		this.direction = direction;
	}

	public float getExponent() {
		return exponent;
	}

	public void setExponent(float exponent) {
		this.exponent = exponent;
	}

	@Override
	public Light.Type getType() {
		return Light.Type.Spot;
	}

	/**
	 * A null direction or colour stored through a setter throws NullPointerException here at its
	 * clone call, before any spot-specific value is set.
	 */
	@Override
	public Light createLight() {
		SpotLight light = new SpotLight();
		light.setAmbient(getAmbient().clone());
		light.setAttenuate(getAttenuate());
		light.setConstant(getConstant());
		light.setDiffuse(getDiffuse().clone());
		light.setDirection(getDirection().clone());
		light.setEnabled(getEnabled());
		light.setLightMask(getLightMask());
		light.setLinear(getLinear());
		light.setQuadratic(getQuadratic());
		light.setShadowCaster(getShadowCaster());
		light.setSpecular(getSpecular().clone());
		// Angle and exponent are set last, after the properties shared with the other wrappers.
		light.setAngle(getAngle());
		light.setExponent(getExponent());
		return light;
	}

}
