// Stand-in of the jME 2.0 engine: one picked geometry and its distance along the ray.
package com.jme.intersection;

import com.jme.scene.Geometry;

public class PickData {
    private final Geometry target;
    private final float distance;

    public PickData(Geometry target, float distance) {
        this.target = target;
        this.distance = distance;
    }

    public Geometry getTargetMesh() {
        return target;
    }

    public float getDistance() {
        return distance;
    }
}
