/*
 * Carries a spatial id in slot 0 and the WaterSettings in slot 1, read back by the getters; call()
 * does nothing.
 */
package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.datawrappers.WaterSettings;
import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to add water to a jupiter scene
 *
 * 
 */
public class SetWaterSettings extends Callback {

	public SetWaterSettings(Object sender,String spatialId, WaterSettings settings) {
		super(sender);
		set(0, spatialId);
		set(1, settings);
	}

	@Override
	public void call() {
	}

	public String getSpatialId() {
		return (String)get(0);
	}

	public WaterSettings getWaterSettings() {
		return (WaterSettings) get(1);
	}

}
