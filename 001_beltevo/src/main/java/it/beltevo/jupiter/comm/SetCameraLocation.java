/*
 * Carries camera x, y and z as boxed Floats in slots 0 to 2; call() does nothing.
 */
package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;

/**
 * Set the position of the camera within the engine.
 *
 * 
 * 
 */
public class SetCameraLocation extends Callback {

	/**
	 * SetCameraTransform stores rotations from slot 3 on, so these three slots must keep this
	 * order.
	 */
	public SetCameraLocation(Object sender, Float x, Float y, Float z) {
		super(sender);
		set(0, x);
		set(1, y);
		set(2, z);
	}

	@Override
	public void call() {
	}

	public Float getX() {
		return (Float) get(0);
	}

	public Float getY() {
		return (Float) get(1);
	}

	public Float getZ() {
		return (Float) get(2);
	}
}
