package it.beltevo.jupiter.comm;

import com.jme.math.Vector3f;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to transform the spatial node of the selected element
 *
 * 
 */
public class TransformSpatial extends Callback {

	/**
	 * Create a callback event to apply a transform.
	 * 
	 * @param translation
	 *            Translation vector
	 * @param scale
	 *            Scaling factor (x, y, z)
	 * @param eulerRotation
	 *            Rotation expressed in euler angles
	 */
	public TransformSpatial(Object sender, String spatialId, Vector3f translation, Vector3f scale,
			Vector3f eulerRotation) {
		// New values occupy slots 0–3. Old values from setOldData use slots 100–102, so the two
		// sets never overlap.
		super(sender);
		set(0, translation);
		set(1, scale);
		set(2, eulerRotation);
		set(3, spatialId);
	}

	/**
	 * Sets the old transform.
	 */
	public void setOldData(Vector3f oldScale, Vector3f oldTranslation, Vector3f oldEuler) {
		set(100, oldScale);
		set(101, oldTranslation);
		set(102, oldEuler);
	}

	/**
	 * setOldData takes scale, translation, rotation, while the constructor takes translation,
	 * scale, rotation. Match arguments by name, not position.
	 */
	public Vector3f getOldRotation() {
		return (Vector3f) get(102);
	}

	public Vector3f getOldTranslation() {
		return (Vector3f) get(101);
	}

	public Vector3f getOldScale() {
		return (Vector3f) get(100);
	}

	public String getSpatialId() {
		return (String) get(3);
	}

	public Vector3f getTranslation() {
		return (Vector3f) get(0);
	}

	public Vector3f getScale() {
		return (Vector3f) get(1);
	}

	public Vector3f getEulerRotation() {
		return (Vector3f) get(2);
	}

	@Override
	public void call() {
	}
}
