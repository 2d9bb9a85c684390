// Stand-in of the jME 2.0 engine: a 3D vector; the *Local methods change this vector.
package com.jme.math;

import java.io.Serializable;
import java.util.Objects;

public class Vector3f implements Serializable {
    public static final Vector3f ZERO = new Vector3f(), UNIT_X = new Vector3f(1, 0, 0), UNIT_Y = new Vector3f(0, 1, 0);
    public float x, y, z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3f(Vector3f v) {
        set(v);
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3f set(Vector3f v) {
        return set(v.x, v.y, v.z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    /**
     * Any index other than 0 or 1 returns z in this stub, while jME's Vector3f throws
     * IllegalArgumentException for an index outside 0 to 2.
     */
    public float get(int i) {
        return i == 0 ? x : i == 1 ? y : z;
    }

    /**
     * A null argument throws NullPointerException here; jME's add logs a warning and returns null.
     */
    public Vector3f add(Vector3f v) {
        return add(v.x, v.y, v.z);
    }

    public Vector3f add(float a, float b, float c) {
        return new Vector3f(x + a, y + b, z + c);
    }

    public Vector3f addLocal(Vector3f v) {
        return addLocal(v.x, v.y, v.z);
    }

    public Vector3f addLocal(float a, float b, float c) {
        return set(x + a, y + b, z + c);
    }

    public Vector3f subtract(Vector3f v) {
        return subtract(v.x, v.y, v.z);
    }

    public Vector3f subtract(float a, float b, float c) {
        return new Vector3f(x - a, y - b, z - c);
    }

    public Vector3f subtractLocal(Vector3f v) {
        return set(x - v.x, y - v.y, z - v.z);
    }

    public Vector3f mult(float s) {
        return new Vector3f(x * s, y * s, z * s);
    }

    public Vector3f mult(Vector3f v) {
        return new Vector3f(x * v.x, y * v.y, z * v.z);
    }

    public Vector3f multLocal(float s) {
        return set(x * s, y * s, z * s);
    }

    public Vector3f divide(float s) {
        return mult(1 / s);
    }

    public Vector3f divideLocal(float s) {
        return multLocal(1 / s);
    }

    public float dot(Vector3f v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public Vector3f cross(Vector3f v) {
        return new Vector3f(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public float length() {
        return FastMath.sqrt(dot(this));
    }

    public float distance(Vector3f v) {
        return subtract(v).length();
    }

    public Vector3f normalizeLocal() {
        float l = length();
        return l == 0 ? this : divideLocal(l);
    }

    @Override
    public Vector3f clone() {
        return new Vector3f(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector3f && ((Vector3f) o).x == x && ((Vector3f) o).y == y && ((Vector3f) o).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "Vector3f [X=" + x + ", Y=" + y + ", Z=" + z + "]";
    }
}
