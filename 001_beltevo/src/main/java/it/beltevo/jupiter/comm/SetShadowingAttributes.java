/*
 * Carries a spatial id in slot 0 and an occluder flag in slot 1; call() does nothing.
 */
package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;

/**
 * CALLBACK EVENT: Set shadowing attributes of an object
 *
 */
public class SetShadowingAttributes extends Callback {

	public SetShadowingAttributes(Object sender, String spatialId, boolean occluder) {
		super(sender);
		set(0, spatialId);
		set(1, occluder);
	}
	
	public boolean isOccluder() {
		// The flag is autoboxed on set and unboxed here.
		return (Boolean) get(1);
	}

	public String getSpatialId() {
		return (String) get(0);
	}
	
	@Override
	public void call() {
	}

}
