// Stand-in of the jME 2.0 engine: a scene graph element with local and world transforms, bounds, user data and render states.
package com.jme.scene;

import com.jme.bounding.BoundingVolume;
import com.jme.intersection.PickResults;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.state.RenderState;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public abstract class Spatial implements Savable, Serializable {
    public enum LightCombineMode { Inherit, Off }

    protected String name;
    transient Node parent;
    protected Vector3f localTranslation = new Vector3f(), localScale = new Vector3f(1, 1, 1);
    protected Vector3f worldTranslation = new Vector3f(), worldScale = new Vector3f(1, 1, 1);
    protected Quaternion localRotation = new Quaternion(), worldRotation = new Quaternion();
    protected BoundingVolume worldBound;
    private boolean collidable = true;
    private int renderQueueMode;
    private LightCombineMode lightCombineMode = LightCombineMode.Inherit;
    private final HashMap<String, Object> userData = new HashMap<String, Object>();
    private final RenderState[] states = new RenderState[RenderState.StateType.values().length];

    public Spatial() {
    }

    public Spatial(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Node getParent() {
        return parent;
    }

    public void removeFromParent() {
        if (parent != null) {
            parent.detachChild(this);
        }
    }

    public Vector3f getLocalTranslation() {
        return localTranslation;
    }

    public void setLocalTranslation(Vector3f v) {
        localTranslation = v;
    }

    public void setLocalTranslation(float x, float y, float z) {
        localTranslation.set(x, y, z);
    }

    public Quaternion getLocalRotation() {
        return localRotation;
    }

    public void setLocalRotation(Quaternion q) {
        localRotation.set(q);
    }

    public Vector3f getLocalScale() {
        return localScale;
    }

    public void setLocalScale(Vector3f v) {
        localScale = v;
    }

    public Vector3f getWorldTranslation() {
        return worldTranslation;
    }

    /** Maps a point from this spatial's model space to world space (as of the last update). */
    public Vector3f localToWorld(Vector3f in, Vector3f store) {
        return worldRotation.mult(in.mult(worldScale), store).addLocal(worldTranslation);
    }

    public BoundingVolume getWorldBound() {
        return worldBound;
    }

    public abstract void setModelBound(BoundingVolume bound);

    public abstract void updateModelBound();

    public abstract void updateWorldBound();

    public void setIsCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public boolean isCollidable() {
        return collidable;
    }

    public void setRenderQueueMode(int mode) {
        renderQueueMode = mode;
    }

    public int getRenderQueueMode() {
        return renderQueueMode;
    }

    public void setLightCombineMode(LightCombineMode mode) {
        lightCombineMode = mode;
    }

    public void setUserData(String key, Object data) {
        userData.put(key, data);
    }

    public Object getUserData(String key) {
        return userData.get(key);
    }

    public RenderState setRenderState(RenderState rs) {
        RenderState old = states[rs.getStateType().ordinal()];
        states[rs.getStateType().ordinal()] = rs;
        return old;
    }

    public RenderState getRenderState(RenderState.StateType type) {
        return states[type.ordinal()];
    }

    public void clearRenderState(RenderState.StateType type) {
        states[type.ordinal()] = null;
    }

    /**
     * Does nothing in this stub. jME gathers render states down the tree here, and states set on a
     * spatial take effect only after this call.
     */
    public void updateRenderState() {
    }

    public void draw(Renderer r) {
    }

    public void findPick(Ray ray, PickResults results) {
    }

    /** Hook run for every spatial by updateGeometricState, after its world transform is computed. */
    public void updateWorldData(float time) {
    }

    void updateChildren(float time) {
    }

    /** Recomputes world transforms and bounds of this subtree; an initiator also refreshes its ancestors' bounds. */
    public void updateGeometricState(float time, boolean initiator) {
        if (parent == null) {
            worldScale.set(localScale);
            worldRotation.set(localRotation);
            worldTranslation.set(localTranslation);
        } else {
            worldScale.set(parent.worldScale.mult(localScale));
            worldRotation.set(parent.worldRotation.mult(localRotation));
            parent.localToWorld(localTranslation, worldTranslation);
        }
        updateWorldData(time);
        updateChildren(time);
        updateWorldBound();
        for (Node p = initiator ? parent : null; p != null; p = p.parent) {
            p.updateWorldBound();
        }
    }

    /**
     * Writes nothing, and read restores nothing; jME's spatial saves and loads its name,
     * transforms and render states through the exporter.
     */
    public void write(JMEExporter e) throws IOException {
    }

    public void read(JMEImporter e) throws IOException {
    }

    public Class<?> getClassTag() {
        return getClass();
    }

    @Override
    public String toString() {
        return name + " (" + getClass().getName() + ")";
    }
}
