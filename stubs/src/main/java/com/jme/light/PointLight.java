// Stand-in of the jME 2.0 engine: a light shining from a location.
package com.jme.light;

import com.jme.math.Vector3f;

public class PointLight extends Light {

    private Vector3f location = new Vector3f();

    public Type getType() { return Type.Point; }

    public Vector3f getLocation() { return location; }
    public void setLocation(Vector3f l) { location = l; }
}
