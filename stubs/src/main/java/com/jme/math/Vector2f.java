// Stand-in of the jME 2.0 engine: a 2D vector.
package com.jme.math;

import java.io.Serializable;

public class Vector2f implements Serializable {
    public float x, y;

    public Vector2f() {
    }

    public Vector2f(float x, float y) {
        set(x, y);
    }

    public Vector2f set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2f set(Vector2f v) {
        return set(v.x, v.y);
    }

    public float distanceSquared(Vector2f v) {
        return (x - v.x) * (x - v.x) + (y - v.y) * (y - v.y);
    }

    @Override
    public String toString() {
        return "Vector2f [X=" + x + ", Y=" + y + "]";
    }
}
