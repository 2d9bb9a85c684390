// Stand-in of the jME 2.0 engine: a bounding volume around a centre.
package com.jme.bounding;

import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector3f;

import java.io.Serializable;
import java.nio.FloatBuffer;

public abstract class BoundingVolume implements Serializable, Cloneable {
    protected Vector3f center = new Vector3f();

    public Vector3f getCenter() {
        return center;
    }

    /** Half sizes along x, y and z of the box around this volume. */
    protected abstract float[] extents();

    /** Fits this volume around the points x, y, z, x, y, z... */
    public abstract void computeFromPoints(FloatBuffer points);

    /** A new volume: this one scaled, rotated, then translated. */
    public abstract BoundingVolume transform(Quaternion rotation, Vector3f translation, Vector3f scale);

    /** Grows this volume to hold v too. */
    public abstract BoundingVolume mergeLocal(BoundingVolume v);

    /** Distance along the ray (in units of its direction) to where it enters this volume, 0 from inside, -1 on a miss. */
    public abstract float distanceAlong(Ray ray);

    public boolean intersects(BoundingVolume v) {
        float[] e = extents(), o = v.extents();
        for (int i = 0; i < 3; i++) {
            if (Math.abs(center.get(i) - v.center.get(i)) > e[i] + o[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BoundingVolume clone() {
        try {
            BoundingVolume b = (BoundingVolume) super.clone();
            b.center = center.clone();
            return b;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
