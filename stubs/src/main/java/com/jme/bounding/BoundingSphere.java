// Stand-in of the jME 2.0 engine: a bounding sphere (centre and radius).
package com.jme.bounding;

import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector3f;

import java.nio.FloatBuffer;

public class BoundingSphere extends BoundingVolume {
    public float radius;

    @Override
    protected float[] extents() {
        return new float[] {radius, radius, radius};
    }

    @Override
    public void computeFromPoints(FloatBuffer points) {
        // Centres the sphere on the centre of the box around the points and takes the farthest
        // point's distance as the radius. This can be larger than the smallest enclosing sphere,
        // which jME's BoundingSphere fits with Welzl's algorithm.
        BoundingBox box = new BoundingBox();
        box.computeFromPoints(points);
        center.set(box.center);
        radius = 0;
        for (int i = 0; i + 2 < points.limit(); i += 3) {
            radius = Math.max(radius, center.distance(new Vector3f(points.get(i), points.get(i + 1), points.get(i + 2))));
        }
    }

    @Override
    public BoundingVolume transform(Quaternion rotation, Vector3f translation, Vector3f scale) {
        BoundingSphere s = new BoundingSphere();
        s.center = rotation.mult(center.mult(scale)).addLocal(translation);
        s.radius = radius * Math.max(Math.abs(scale.x), Math.max(Math.abs(scale.y), Math.abs(scale.z)));
        return s;
    }

    @Override
    public BoundingVolume mergeLocal(BoundingVolume v) {
        float r = v instanceof BoundingSphere ? ((BoundingSphere) v).radius : new Vector3f(v.extents()[0], v.extents()[1], v.extents()[2]).length();
        Vector3f diff = v.center.subtract(center);
        float dist = diff.length();
        if (dist + r <= radius) {
            return this;
        }
        if (dist + radius <= r) {
            center.set(v.center);
        } else {
            float newRadius = (dist + radius + r) / 2;
            center.addLocal(diff.multLocal((newRadius - radius) / dist));
            r = newRadius;
        }
        radius = r;
        return this;
    }

    @Override
    public float distanceAlong(Ray ray) {
        Vector3f o = ray.origin.subtract(center), d = ray.direction;
        float a = d.dot(d), b = o.dot(d), c = o.dot(o) - radius * radius, disc = b * b - a * c;
        if (c <= 0) {
            return 0;
        }
        float t = (-b - (float) Math.sqrt(disc)) / a;
        return disc < 0 || t < 0 ? -1 : t;
    }
}
