// Stand-in of the jME 2.0 engine: an axis-aligned box mesh around a centre (24 vertices, 12 triangles).
package com.jme.scene.shape;

import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;

public class Box extends TriMesh {
    public float xExtent, yExtent, zExtent;
    public final Vector3f center = new Vector3f();

    public Box(String name, Vector3f center, float xExtent, float yExtent, float zExtent) {
        super(name);
        updateGeometry(center, xExtent, yExtent, zExtent);
    }

    public void updateGeometry(Vector3f center, float xExtent, float yExtent, float zExtent) {
        this.center.set(center);
        this.xExtent = xExtent;
        this.yExtent = yExtent;
        this.zExtent = zExtent;
        float[] e = {xExtent, yExtent, zExtent}, v = new float[72], n = new float[72], t = new float[48];
        int[] index = new int[36], quad = {0, 1, 2, 0, 2, 3};
        // Face f lies on axis a at side s; its corners run counter-clockwise seen from outside.
        for (int f = 0, i = 0; f < 6; f++) {
            int a = f / 2, u = (a + 1) % 3, w = (a + 2) % 3;
            float s = f % 2 == 0 ? 1 : -1;
            for (int k = 0; k < 4; k++, i++) {
                float su = k == 1 || k == 2 ? 1 : -1, sw = k < 2 ? -1 : 1;
                v[i * 3 + a] = this.center.get(a) + s * e[a];
                v[i * 3 + u] = this.center.get(u) + su * s * e[u];
                v[i * 3 + w] = this.center.get(w) + sw * e[w];
                n[i * 3 + a] = s;
                t[i * 2] = (su + 1) / 2;
                t[i * 2 + 1] = (sw + 1) / 2;
            }
            for (int k = 0; k < 6; k++) {
                index[f * 6 + k] = f * 4 + quad[k];
            }
        }
        reconstruct(v, n, t, index);
    }

    public Vector3f getCenter() {
        return center;
    }

    public float getXExtent() {
        return xExtent;
    }

    public float getYExtent() {
        return yExtent;
    }

    public float getZExtent() {
        return zExtent;
    }
}
