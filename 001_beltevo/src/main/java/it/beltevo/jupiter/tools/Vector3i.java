/*
 * Integer 3D point made by rounding each float coordinate to hundredths, so nearby positions
 * compare equal and can serve as hash keys.
 */
package it.beltevo.jupiter.tools;

import com.jme.math.Vector3f;

public class Vector3i {
	private static final float QFACTOR = 100f;
	final int x, y, z;

	/**
	 * Returns the same value as new Vector3i(v).hashCode() without building the object. Example:
	 * 1.234 quantizes to 123, and toVector3f returns 1.23.
	 */
	public static int quantizedHashCode(Vector3f v) {
		int x = Math.round(v.x * QFACTOR);
		int y = Math.round(v.y * QFACTOR);
		int z = Math.round(v.z * QFACTOR);
		int hash = 37;
		hash += 37 * hash + x;
		hash += 37 * hash + y;
		hash += 37 * hash + z;
		return hash;
	}

	public Vector3i(Vector3f v) {
		this.x = Math.round(v.x * QFACTOR);
		this.y = Math.round(v.y * QFACTOR);
		this.z = Math.round(v.z * QFACTOR);
	}

	public Vector3f toVector3f() {
		return new Vector3f(x / QFACTOR, y / QFACTOR, z / QFACTOR);
	}

	@Override
	public int hashCode() {
		int hash = 37;
		hash += 37 * hash + x;
		hash += 37 * hash + y;
		hash += 37 * hash + z;
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector3i)) {
			return false;
		}
		Vector3i that = (Vector3i) o;
		return that.x == this.x && that.y == this.y && that.z == this.z;
	}
}
