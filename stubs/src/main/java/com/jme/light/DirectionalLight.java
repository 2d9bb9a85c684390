// Stand-in of the jME 2.0 engine: a light shining along a direction.
package com.jme.light;

import com.jme.math.Vector3f;

public class DirectionalLight extends Light {

    private Vector3f direction = new Vector3f();

    public Type getType() { return Type.Directional; }

    public Vector3f getDirection() { return direction; }
    public void setDirection(Vector3f d) { direction = d; }
}
