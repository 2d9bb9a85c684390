// Stand-in of the jME 2.0 engine: the plane normal . p = constant.
package com.jme.math;

import java.io.Serializable;

public class Plane implements Serializable {
    public Vector3f normal = new Vector3f();
    public float constant;

    public Plane() {
    }

    public Plane(Vector3f normal, float constant) {
        this.normal.set(normal);
        this.constant = constant;
    }

    /**
     * This replaces normal with a new vector. jME's Plane updates the existing normal in place.
     */
    public void setPlanePoints(Vector3f v1, Vector3f v2, Vector3f v3) {
        normal = v2.subtract(v1).cross(v3.subtract(v1)).normalizeLocal();
        constant = normal.dot(v1);
    }
}
