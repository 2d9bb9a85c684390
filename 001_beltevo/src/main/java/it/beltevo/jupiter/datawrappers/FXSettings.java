package it.beltevo.jupiter.datawrappers;

import it.beltevo.jupiter.spatials.SpatialInfo;

import java.util.Arrays;

/**
 * Wrapper for the fx settings for a spatial.
 * 
 * 
 */
public class FXSettings implements Cloneable {

	/**
	 * 
	 * @return a default instance.
	 */
	public static FXSettings newInstance() {
		return new FXSettings();
	}

	/**
	 * 
	 * @param info
	 *            the source.
	 * @return a FXSettings object based on the provided informations.
	 */
	public static FXSettings newInstance(final SpatialInfo info) {
		// Keys "bloom", "occluder" and "reflectonwater" are read as flags. Water is on only when
		// "type" is exactly "water", and a null type gives false.
		final FXSettings settings = newInstance();
		settings.setBloom(info.getBoolean("bloom"));
		settings.setLightOccluder(info.getBoolean("occluder"));
		settings.setWater("water".equals(info.getString("type")));
		settings.setWaterReflection(info.getBoolean("reflectonwater"));
		return settings;
	}

	/**
	 * index of the lightOccluder setting.
	 */
	private static final int LIGHT_OCCLUDER = 0;
	/**
	 * index of the water setting.
	 */
	private static final int WATER = 1;
	/**
	 * index of the bloom setting.
	 */
	private static final int BLOOM = 2;
	/**
	 * index of the water reflection setting.
	 */
	private static final int WATER_REFLECTION = 3;
	/**
	 * size of the container.
	 */
	private static final int SIZE = 4;

	/**
	 * Stores the values.
	 */
	private final boolean[] values;

	/**
	 * Initializes the object.
	 */
	protected FXSettings() {
		// Holds one slot per index constant. SIZE must stay above the largest index, or the
		// matching setter and getter throw ArrayIndexOutOfBoundsException.
		values = new boolean[SIZE];
	}

	/**
	 * Sets the new value for the corresponding setting.
	 * 
	 * @param value
	 *            the new value.
	 */
	public void setBloom(final boolean value) {
		values[BLOOM] = value;
	}

	public boolean getBloom() {
		return values[BLOOM];
	}

	public void setWaterReflection(final boolean value) {
		values[WATER_REFLECTION] = value;
	}

	public boolean getWaterReflection() {
		return values[WATER_REFLECTION];
	}

	public boolean getLightOccluder() {
		return values[LIGHT_OCCLUDER];
	}

	/**
	 * Sets the new value for the corresponding setting.
	 * 
	 * @param value
	 *            the new value.
	 */
	public void setLightOccluder(final boolean value) {
		values[LIGHT_OCCLUDER] = value;
	}

	public boolean getWater() {
		return values[WATER];
	}

	/**
	 * Sets the new value for the corresponding setting.
	 * 
	 * @param value
	 *            the new value.
	 */
	public void setWater(final boolean value) {
		values[WATER] = value;
	}

	@Override
	public FXSettings clone() {
		final FXSettings s = new FXSettings();
		// Copies the flags into the new object's own array, so the clone and the original change
		// independently.
		System.arraycopy(values, 0, s.values, 0, s.values.length);
		return s;
	}

	@Override
	public String toString() {
		// Prints the flags in index order (occluder, water, bloom, water reflection), e.g. [false,
		// true, false, false].
		return Arrays.toString(values);
	}

}
