// Stand-in of the jME 2.0 engine: the geometries a ray picked, nearest first when distances are checked.
package com.jme.intersection;

import com.jme.math.Ray;
import com.jme.scene.Geometry;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class PickResults {
    private final ArrayList<PickData> picks = new ArrayList<PickData>();
    private boolean checkDistance;

    /** Called by findPick for each collidable geometry whose world bound the ray hits. */
    public abstract void addPick(Ray ray, Geometry geometry);

    protected void add(Geometry geometry, float distance) {
        picks.add(new PickData(geometry, distance));
        if (checkDistance) {
            picks.sort(Comparator.comparingDouble(PickData::getDistance));
        }
    }

    public void setCheckDistance(boolean checkDistance) {
        this.checkDistance = checkDistance;
    }

    public int getNumber() {
        return picks.size();
    }

    public PickData getPickData(int i) {
        return picks.get(i);
    }

    public void clear() {
        picks.clear();
    }
}
