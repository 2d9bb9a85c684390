package it.beltevo.jupiter.datawrappers;

/**
 * Wrapper for the fx settings for a spatial.
 * 
 * 
 */
public class BloomSettings {

	public static BloomSettings newInstance() {
		return new BloomSettings();
	}

	/**
	 * Stays false until setEnabled is called, because the constructor sets nothing.
	 */
	private boolean enabled;

	/**
	 * Initializes the object.
	 */
	protected BloomSettings() {

	}

	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * Sets the new value for the corresponding setting.
	 * 
	 * @param value
	 *            the new value.
	 */
	public void setEnabled(boolean value) {
		enabled = value;
	}

}
