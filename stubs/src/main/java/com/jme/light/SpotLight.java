// Stand-in of the jME 2.0 engine: a point light limited to a cone along a direction.
package com.jme.light;

import com.jme.math.Vector3f;

public class SpotLight extends PointLight {

    private Vector3f direction = new Vector3f();
    private float angle, exponent;

    public Type getType() { return Type.Spot; }

    public Vector3f getDirection() { return direction; }
    public void setDirection(Vector3f d) { direction = d; }
    public float getAngle() { return angle; }
    public void setAngle(float a) { angle = a; }
    public float getExponent() { return exponent; }
    public void setExponent(float e) { exponent = e; }
}
