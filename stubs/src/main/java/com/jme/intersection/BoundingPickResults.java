// Stand-in of the jME 2.0 engine: picks every geometry whose world bound the ray hits.
package com.jme.intersection;

import com.jme.math.Ray;
import com.jme.scene.Geometry;

public class BoundingPickResults extends PickResults {
    @Override
    public void addPick(Ray ray, Geometry geometry) {
        add(geometry, geometry.getWorldBound().distanceAlong(ray));
    }
}
