// Stand-in of the jME 2.0 engine: an RGBA colour with float channels from 0 to 1.
package com.jme.renderer;

import java.io.Serializable;

public class ColorRGBA implements Serializable {
    public static final ColorRGBA black = new ColorRGBA(0, 0, 0, 1), white = new ColorRGBA(1, 1, 1, 1), gray = new ColorRGBA(0.2f, 0.2f, 0.2f, 1);
    public static final ColorRGBA red = new ColorRGBA(1, 0, 0, 1), green = new ColorRGBA(0, 1, 0, 1), blue = new ColorRGBA(0, 0, 1, 1);
    public float r = 1, g = 1, b = 1, a = 1;

    public ColorRGBA() {
    }

    public ColorRGBA(float r, float g, float b, float a) {
        set(r, g, b, a);
    }

    public ColorRGBA(ColorRGBA c) {
        set(c.r, c.g, c.b, c.a);
    }

    public ColorRGBA set(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    /** Packs the channels 8 bits each, alpha highest. */
    public int asIntARGB() {
        // This rounds each channel and does not mask it to 8 bits. jME truncates each channel and
        // masks it, so here a channel outside 0 to 1 can spill into the neighbouring byte.
        return Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    public void fromIntARGB(int c) {
        set((c >> 16 & 0xff) / 255f, (c >> 8 & 0xff) / 255f, (c & 0xff) / 255f, (c >>> 24) / 255f);
    }

    @Override
    public ColorRGBA clone() {
        return new ColorRGBA(this);
    }

    @Override
    public String toString() {
        return "ColorRGBA [R=" + r + ", G=" + g + ", B=" + b + ", A=" + a + "]";
    }
}
