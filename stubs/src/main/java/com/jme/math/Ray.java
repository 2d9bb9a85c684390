// Stand-in of the jME 2.0 engine: a ray (origin and direction, both kept as given).
package com.jme.math;

import java.io.Serializable;

public class Ray implements Serializable {
    public Vector3f origin, direction;

    public Ray(Vector3f origin, Vector3f direction) {
        this.origin = origin;
        this.direction = direction;
    }

    public Vector3f getOrigin() {
        return origin;
    }

    public Vector3f getDirection() {
        return direction;
    }

    public boolean intersectsWherePlane(Plane p, Vector3f store) {
        float d = p.normal.dot(direction), t = (p.constant - p.normal.dot(origin)) / d;
        if (d == 0 || t < 0) {
            return false;
        }
        store.set(direction).multLocal(t).addLocal(origin);
        return true;
    }

    /** Distance along the direction (in its units) to where the ray hits triangle a b c, or -1. */
    public float distanceToTriangle(Vector3f a, Vector3f b, Vector3f c) {
        Vector3f e1 = b.subtract(a), e2 = c.subtract(a), p = direction.cross(e2), s = origin.subtract(a), q = s.cross(e1);
        float det = e1.dot(p), u = s.dot(p) / det, v = direction.dot(q) / det, t = e2.dot(q) / det;
        return det == 0 || u < 0 || v < 0 || u + v > 1 || t < 0 ? -1 : t;
    }
}
