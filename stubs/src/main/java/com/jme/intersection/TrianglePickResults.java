// Stand-in of the jME 2.0 engine: picks only meshes with a world-space triangle the ray hits.
package com.jme.intersection;

import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.scene.Geometry;
import com.jme.scene.TriMesh;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class TrianglePickResults extends PickResults {
    @Override
    public void addPick(Ray ray, Geometry geometry) {
        if (!(geometry instanceof TriMesh)) {
            return;
        }
        FloatBuffer v = geometry.getVertexBuffer();
        IntBuffer index = ((TriMesh) geometry).getIndexBuffer();
        Vector3f[] p = {new Vector3f(), new Vector3f(), new Vector3f()};
        float best = Float.POSITIVE_INFINITY;
        for (int i = 0; i + 2 < index.limit(); i += 3) {
            for (int k = 0; k < 3; k++) {
                int j = index.get(i + k) * 3;
                geometry.localToWorld(p[k].set(v.get(j), v.get(j + 1), v.get(j + 2)), p[k]);
            }
            float t = ray.distanceToTriangle(p[0], p[1], p[2]);
            if (t >= 0 && t < best) {
                best = t;
            }
        }
        if (best < Float.POSITIVE_INFINITY) {
            // Only the nearest hit distance is kept here, unlike jME, which adds a
            // TrianglePickData that also lists the triangles the ray hit.
            add(geometry, best);
        }
    }
}
