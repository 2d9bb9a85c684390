package it.beltevo.jupiter.comm;

/**
 * Callback event to request the change of camera position and rotation in a
 * JUpiter scene.
 *
 * 
 * 
 */
public class SetCameraTransform extends SetCameraLocation {

	/**
	 * v needs at least six entries, position then rotation. For example, {1,2,3,0,90,0} gives getX
	 * 1 and getRy 90. A shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public SetCameraTransform(Object sender, float[] v) {
		super(sender, v[0], v[1], v[2]);
		set(3, v[3]);
		set(4, v[4]);
		set(5, v[5]);
	}

	public float getRx() {
		return (Float) get(3);
	}

	public float getRy() {
		return (Float) get(4);
	}

	public float getRz() {
		return (Float) get(5);
	}
}
