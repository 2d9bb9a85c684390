/*
 * Undo record for adding a box. The Callback itself stores the box's "name", "parent" and
 * "localTranslation". Undo passes it to removeSpatial, and redo passes it with Box.class to
 * createSpatial.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.math.Vector3f;
import com.jme.scene.shape.Box;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.SceneGraphModule;

class AddBoxUndoable extends Callback implements UndoRedoModuleImpl.Undoable {
    private final UndoRedoModuleImpl MODULE;

    AddBoxUndoable(final UndoRedoModuleImpl module,
                   final String name,
                   final String parent,
                   final Vector3f localTranslation) {
        super(module);
        MODULE = module;
        set("name", name);
        set("localTranslation", localTranslation);
        set("parent", parent);
    }

    /**
     * Left empty: the object only carries request values, and the work is done in undo and redo.
     */
    @Override
    public void call() {}

    public void undo() {
        MODULE.getModule(SceneGraphModule.class).removeSpatial(this);
    }

    public void redo() {
        MODULE.getModule(SceneGraphModule.class).createSpatial(Box.class, this);
    }
}
