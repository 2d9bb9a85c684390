/*
 * Stores a point light's settings, holding a location where the directional wrapper holds a
 * direction. The default constructor gives a disabled light at the origin with grey ambient, and
 * the source constructor copies a PointLight's values; createLight builds a fresh PointLight on
 * each call. Vectors and colours are cloned when copied in and when building, while getLocation
 * and setLocation pass the stored reference itself, so changing the returned vector changes the
 * wrapper.
 */
package it.beltevo.jupiter.datawrappers;

import com.jme.light.Light;
import com.jme.light.PointLight;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;

public class PointLightDataWrapper extends AbstractLightDataWrapper {

	private Vector3f location;

	public static PointLightDataWrapper newInstance() {
		return new PointLightDataWrapper();
	}

	public static PointLightDataWrapper newInstance(PointLight source) {
		return new PointLightDataWrapper(source);
	}

	/**
	 * Initializes the object.
	 */
	protected PointLightDataWrapper() {
		// Ambient 0.4 grey, constant attenuation 1 and zero linear and quadratic terms match the
		// directional defaults.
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
		location = new Vector3f();
	}

	protected PointLightDataWrapper(PointLight source) {
		// Each value is read field by field; a null location or colour on the source throws
		// NullPointerException on clone.
		location = source.getLocation().clone();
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

	public Vector3f getLocation() {
		return location;
	}

	public void setLocation(Vector3f location) {
		this.location = location;
	}

	@Override
	public Light.Type getType() {
		return Light.Type.Point;
	}

	/**
	 * The declared return type is Light, not PointLight, so callers need a cast to reach
	 * point-specific setters on the result.
	 */
	@Override
	public Light createLight() {
		PointLight light = new PointLight();
		light.setAmbient(getAmbient().clone());
		light.setAttenuate(getAttenuate());
		light.setConstant(getConstant());
		light.setDiffuse(getDiffuse().clone());
		light.setEnabled(getEnabled());
		light.setLightMask(getLightMask());
		light.setLinear(getLinear());
		light.setQuadratic(getQuadratic());
		light.setShadowCaster(getShadowCaster());
		light.setSpecular(getSpecular().clone());
		light.setLocation(getLocation().clone());
		return light;
	}

}
