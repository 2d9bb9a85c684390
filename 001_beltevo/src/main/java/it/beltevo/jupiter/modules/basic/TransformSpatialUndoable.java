/*
 * Records a spatial transform as a callback data box holding two sets of translation, rotation,
 * scale and extent, and sends itself to the scene graph for both undo and redo. The constructor
 * stores the old values under the plain keys, so the first replay, an undo, applies the previous
 * transform. call() swaps each plain/old pair, so after it runs the plain keys hold the other set.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.math.Vector3f;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.DataBox;
import it.beltevo.jupiter.modules.SceneGraphModule;

class TransformSpatialUndoable extends Callback implements UndoRedoModuleImpl.Undoable {

    private final UndoRedoModuleImpl MODULE;

    TransformSpatialUndoable(UndoRedoModuleImpl module, DataBox data) {
        super(module);
        MODULE = module;
        set("name", data.get("name"));
        // swap old transforms and new transforms
        set("translation", new Vector3f((Vector3f) data.get("oldTranslation")));
        set("oldTranslation", new Vector3f((Vector3f) data.get("translation")));
        set("scale", new Vector3f((Vector3f) data.get("oldScale")));
        set("oldScale", new Vector3f((Vector3f) data.get("scale")));
        set("rotation", new Vector3f((Vector3f) data.get("oldRotation")));
        set("oldRotation", new Vector3f((Vector3f) data.get("rotation")));
        set("extent", data.get("oldExtent"));
        set("oldExtent", data.get("extent"));
    }

    @Override
    public void call() {
        // Swapping only exchanges references between the two keys; no vector is copied.
        swapVector3f("translation", "oldTranslation");
        swapVector3f("rotation", "oldRotation");
        swapVector3f("scale", "oldScale");
        swapVector3f("extent", "oldExtent");

    }

    private void swapVector3f(String key1, String key2) {
        Vector3f va = getVector(key1), vb = getVector(key2);
        set(key1, vb);
        set(key2, va);
    }

    private Vector3f getVector(String key) {
        return (Vector3f) get(key);
    }

    /**
     * Undo and redo make the same request; the direction depends only on which set currently sits
     * under the plain keys.
     */
    @Override
    public void undo() {
        MODULE.getModule(SceneGraphModule.class).transformElement(this);
    }

    @Override
    public void redo() {
        MODULE.getModule(SceneGraphModule.class).transformElement(this);
    }
}
