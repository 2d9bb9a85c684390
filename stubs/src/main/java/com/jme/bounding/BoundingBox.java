// Stand-in of the jME 2.0 engine: an axis-aligned bounding box (centre and half sizes).
package com.jme.bounding;

import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector3f;

import java.nio.FloatBuffer;

public class BoundingBox extends BoundingVolume {
    public float xExtent, yExtent, zExtent;

    public BoundingBox() {
    }

    public BoundingBox(Vector3f center, float xExtent, float yExtent, float zExtent) {
        this.center.set(center);
        this.xExtent = xExtent;
        this.yExtent = yExtent;
        this.zExtent = zExtent;
    }

    @Override
    protected float[] extents() {
        return new float[] {xExtent, yExtent, zExtent};
    }

    private void setSpan(float[] min, float[] max) {
        center.set((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2);
        xExtent = (max[0] - min[0]) / 2;
        yExtent = (max[1] - min[1]) / 2;
        zExtent = (max[2] - min[2]) / 2;
    }

    @Override
    public void computeFromPoints(FloatBuffer points) {
        float inf = Float.POSITIVE_INFINITY;
        float[] min = {inf, inf, inf}, max = {-inf, -inf, -inf};
        for (int i = 0; i < points.limit() / 3 * 3; i++) {
            min[i % 3] = Math.min(min[i % 3], points.get(i));
            max[i % 3] = Math.max(max[i % 3], points.get(i));
        }
        if (points.limit() >= 3) {
            setSpan(min, max);
        }
    }

    @Override
    public BoundingVolume transform(Quaternion rotation, Vector3f translation, Vector3f scale) {
        Vector3f[] a = {new Vector3f(), new Vector3f(), new Vector3f()};
        rotation.toAxes(a);
        float x = xExtent * Math.abs(scale.x), y = yExtent * Math.abs(scale.y), z = zExtent * Math.abs(scale.z);
        return new BoundingBox(rotation.mult(center.mult(scale)).addLocal(translation), Math.abs(a[0].x) * x + Math.abs(a[1].x) * y + Math.abs(a[2].x) * z,
                Math.abs(a[0].y) * x + Math.abs(a[1].y) * y + Math.abs(a[2].y) * z, Math.abs(a[0].z) * x + Math.abs(a[1].z) * y + Math.abs(a[2].z) * z);
    }

    /**
     * A null v throws here when extents() is called on it, unlike jME, whose mergeLocal returns
     * this box unchanged for null.
     */
    @Override
    public BoundingVolume mergeLocal(BoundingVolume v) {
        float[] e = extents(), o = v.extents(), min = new float[3], max = new float[3];
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(center.get(i) - e[i], v.center.get(i) - o[i]);
            max[i] = Math.max(center.get(i) + e[i], v.center.get(i) + o[i]);
        }
        setSpan(min, max);
        return this;
    }

    /**
     * A point lying exactly on a face counts as inside in this stub, unlike jME, whose contains
     * compares with strict less-than.
     */
    public boolean contains(Vector3f p) {
        return Math.abs(p.x - center.x) <= xExtent && Math.abs(p.y - center.y) <= yExtent && Math.abs(p.z - center.z) <= zExtent;
    }

    @Override
    public float distanceAlong(Ray ray) {
        float[] e = extents();
        float near = 0, far = Float.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            float o = ray.origin.get(i) - center.get(i), d = ray.direction.get(i);
            if (d == 0) {
                if (Math.abs(o) > e[i]) {
                    return -1;
                }
                continue;
            }
            float t1 = (-e[i] - o) / d, t2 = (e[i] - o) / d;
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        return near <= far ? near : -1;
    }
}
