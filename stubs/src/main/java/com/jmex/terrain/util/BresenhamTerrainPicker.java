// Stand-in of the jME 2.0 engine: finds where a ray meets a terrain page by marching along it.
package com.jmex.terrain.util;

import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jmex.terrain.TerrainPage;

public class BresenhamTerrainPicker {
    private final TerrainPage page;

    public BresenhamTerrainPicker(TerrainPage page) {
        this.page = page;
    }

    /** The first point of the ray on or under the terrain, or null if it misses. */
    public Vector3f getTerrainIntersection(Ray ray, Vector3f store) {
        Vector3f scale = page.getStepScale();
        float step = Math.min(scale.x, scale.z) / 2;
        float max = ray.getOrigin().distance(page.getWorldTranslation()) + page.getTotalSize() * (scale.x + scale.z);
        Vector3f p = ray.getOrigin().clone(), dir = ray.getDirection().mult(step);
        float last = Float.NaN;
        for (float t = 0; t < max; t += step, p.addLocal(dir)) {
            float diff = p.y - page.getHeightFromWorld(p);
            if (diff <= 0) {
                if (last > 0) {
                    p.addLocal(dir.mult(diff / (last - diff)));
                }
                p.y = page.getHeightFromWorld(p);
                if (store == null) {
                    return p;
                }
                store.set(p);
                return store;
            }
            last = diff;
        }
        return null;
    }
}
