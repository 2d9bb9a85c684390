// Stand-in of the jME 2.0 engine: a cylinder mesh along the Z axis, centred on the origin, optionally capped.
package com.jme.scene.shape;

import com.jme.math.FastMath;
import com.jme.scene.TriMesh;

public class Cylinder extends TriMesh {
    public Cylinder(String name, int axisSamples, int radialSamples, float radius, float height, boolean closed) {
        super(name);
        int ring = radialSamples + 1, count = axisSamples * ring + (closed ? 2 : 0), last = (axisSamples - 1) * ring;
        float[] v = new float[count * 3], n = new float[count * 3], t = new float[count * 2];
        for (int a = 0, p = 0; a < axisSamples; a++) {
            for (int j = 0; j < ring; j++, p++) {
                float angle = FastMath.TWO_PI * j / radialSamples;
                n[p * 3] = FastMath.cos(angle);
                n[p * 3 + 1] = FastMath.sin(angle);
                v[p * 3] = n[p * 3] * radius;
                v[p * 3 + 1] = n[p * 3 + 1] * radius;
                v[p * 3 + 2] = height * a / (axisSamples - 1) - height / 2;
                t[p * 2] = (float) j / radialSamples;
                t[p * 2 + 1] = (float) a / (axisSamples - 1);
            }
        }
        int[] side = bands(axisSamples - 1, radialSamples, closed ? 6 * radialSamples : 0);
        if (closed) {
            int bottom = axisSamples * ring, top = bottom + 1;
            v[bottom * 3 + 2] = -height / 2;
            v[top * 3 + 2] = height / 2;
            n[bottom * 3 + 2] = -1;
            n[top * 3 + 2] = 1;
            t[bottom * 2] = t[bottom * 2 + 1] = t[top * 2] = t[top * 2 + 1] = 0.5f;
            for (int j = 0, k = side.length - 6 * radialSamples; j < radialSamples; j++) {
                int[] caps = {bottom, j + 1, j, top, last + j, last + j + 1};
                for (int c : caps) {
                    side[k++] = c;
                }
            }
        }
        reconstruct(v, n, t, side);
    }

    /** Indices joining bands of rings of radialSamples + 1 vertices, with extra free slots at the end. */
    static int[] bands(int bands, int radialSamples, int extra) {
        int[] index = new int[bands * radialSamples * 6 + extra];
        for (int i = 0, k = 0; i < bands; i++) {
            for (int j = 0; j < radialSamples; j++) {
                int a = i * (radialSamples + 1) + j, b = a + radialSamples + 1;
                int[] quad = {a, a + 1, b + 1, a, b + 1, b};
                for (int q : quad) {
                    index[k++] = q;
                }
            }
        }
        return index;
    }
}
