// Stand-in of the jME 2.0 engine: a spatial with children (each child has one parent).
package com.jme.scene;

import com.jme.bounding.BoundingVolume;
import com.jme.intersection.PickResults;
import com.jme.math.Ray;
import com.jme.renderer.Renderer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class Node extends Spatial {
    private final ArrayList<Spatial> children = new ArrayList<Spatial>();

    public Node() {
    }

    public Node(String name) {
        super(name);
    }

    public void attachChild(Spatial child) {
        // A null child throws NullPointerException here, while jME's attachChild ignores it.
        if (child.parent != this) {
            child.removeFromParent();
            child.parent = this;
            children.add(child);
        }
    }

    public void detachChild(Spatial child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public void detachChildAt(int i) {
        children.remove(i).parent = null;
    }

    public void detachAllChildren() {
        while (!children.isEmpty()) {
            detachChildAt(children.size() - 1);
        }
    }

    public List<Spatial> getChildren() {
        // Never null in this stub, whereas jME's node returns null until its first child is
        // attached.
        return children;
    }

    public Spatial getChild(int i) {
        return children.get(i);
    }

    public int getQuantity() {
        return children.size();
    }

    /** Gives every child its own copy of the bound. */
    @Override
    public void setModelBound(BoundingVolume bound) {
        for (Spatial child : children) {
            child.setModelBound(bound == null ? null : bound.clone());
        }
    }

    @Override
    public void updateModelBound() {
        for (Spatial child : children) {
            child.updateModelBound();
        }
    }

    /** Merges the children's world bounds. */
    @Override
    public void updateWorldBound() {
        BoundingVolume merged = null;
        for (Spatial child : children) {
            if (child.worldBound != null) {
                merged = merged == null ? child.worldBound.clone() : merged.mergeLocal(child.worldBound);
            }
        }
        worldBound = merged;
    }

    @Override
    void updateChildren(float time) {
        for (Spatial child : children.toArray(new Spatial[0])) {
            child.updateGeometricState(time, false);
        }
    }

    @Override
    public void findPick(Ray ray, PickResults results) {
        // This stub skips the world-bound test that jME's node makes before it visits its
        // children.
        if (isCollidable()) {
            for (Spatial child : children) {
                child.findPick(ray, results);
            }
        }
    }

    @Override
    public void draw(Renderer r) {
        for (Spatial child : children) {
            child.draw(r);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (Spatial child : children) {
            child.parent = this;
        }
    }
}
