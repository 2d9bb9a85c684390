// Stand-in of the jME 2.0 engine: float math constants and functions.
package com.jme.math;

public final class FastMath {
    public static final float PI = (float) Math.PI, TWO_PI = 2 * PI, HALF_PI = PI / 2, DEG_TO_RAD = PI / 180, RAD_TO_DEG = 180 / PI;

    private FastMath() {
    }

    public static float sqrt(float f) {
        return (float) Math.sqrt(f);
    }

    public static float sin(float f) {
        return (float) Math.sin(f);
    }

    public static float cos(float f) {
        return (float) Math.cos(f);
    }

    public static float asin(float f) {
        return (float) Math.asin(Math.max(-1, Math.min(1, f)));
    }

    public static float atan(float f) {
        return (float) Math.atan(f);
    }

    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }
}
