// Stand-in of the jME 2.0 engine: a sphere mesh around the origin, poles on the Z axis.
package com.jme.scene.shape;

import com.jme.math.FastMath;
import com.jme.scene.TriMesh;

public class Sphere extends TriMesh {
    protected Sphere() {
    }

    /** zSamples rings from pole to pole, each with radialSamples + 1 vertices (the seam is doubled). */
    public Sphere(String name, int zSamples, int radialSamples, float radius) {
        super(name);
        int ring = radialSamples + 1, count = zSamples * ring;
        float[] v = new float[count * 3], n = new float[count * 3], t = new float[count * 2];
        for (int i = 0, p = 0; i < zSamples; i++) {
            float lat = FastMath.PI * i / (zSamples - 1) - FastMath.HALF_PI;
            for (int j = 0; j < ring; j++, p++) {
                float lon = FastMath.TWO_PI * j / radialSamples;
                n[p * 3] = FastMath.cos(lat) * FastMath.cos(lon);
                n[p * 3 + 1] = FastMath.cos(lat) * FastMath.sin(lon);
                n[p * 3 + 2] = FastMath.sin(lat);
                for (int k = 0; k < 3; k++) {
                    v[p * 3 + k] = n[p * 3 + k] * radius;
                }
                t[p * 2] = (float) j / radialSamples;
                t[p * 2 + 1] = (float) i / (zSamples - 1);
            }
        }
        reconstruct(v, n, t, Cylinder.bands(zSamples - 1, radialSamples, 0));
    }
}
