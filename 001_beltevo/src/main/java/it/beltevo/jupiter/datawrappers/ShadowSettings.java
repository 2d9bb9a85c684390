package it.beltevo.jupiter.datawrappers;

/**
 * Wrapper for the fx settings for a spatial.
 * 
 * 
 */
public class ShadowSettings {

	public static ShadowSettings newInstance() {
		return new ShadowSettings();
	}

	/**
	 * Stays false until setLightOccluder is called, because the constructor sets nothing.
	 */
	private boolean lightOccluder;

	/**
	 * Initializes the object.
	 */
	protected ShadowSettings() {

	}

	public boolean getLightOccluder() {
		return lightOccluder;
	}

	/**
	 * Sets the new value for the corresponding setting.
	 * 
	 * @param value
	 *            the new value.
	 */
	public void setLightOccluder(boolean value) {
		lightOccluder = value;
	}

}
