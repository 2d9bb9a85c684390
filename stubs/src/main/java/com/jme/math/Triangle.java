// Stand-in of the jME 2.0 engine: a triangle and its normal.
package com.jme.math;

import java.io.Serializable;

public class Triangle implements Serializable {
    private final Vector3f a, b, c;
    private Vector3f normal;

    public Triangle(Vector3f a, Vector3f b, Vector3f c) {
        this.a = new Vector3f(a);
        this.b = new Vector3f(b);
        this.c = new Vector3f(c);
    }

    public void calculateNormal() {
        normal = b.subtract(a).cross(c.subtract(a)).normalizeLocal();
    }

    public Vector3f getNormal() {
        return normal;
    }
}
