/*
 * Undo/redo entry for a render state change. The constructor stores the incoming new and old data
 * swapped, undo and redo both hand this object to SceneGraphModule.setElementRenderState, and
 * call() swaps the two values each time it runs.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.DataBox;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.SceneGraphModule;

class RenderStateUndoable extends Callback implements UndoRedoModuleImpl.Undoable {

    private final DefaultModule MODULE;

    public RenderStateUndoable(DefaultModule module, DataBox data) {
        super(module);
        this.MODULE = module;
        this.set("name", data.get("name"));
        this.set("oldRenderStateData", data.get("renderStateData"));
        this.set("renderStateData", data.get("oldRenderStateData"));
        this.set("renderStateType", data.get("renderStateType"));
    }
    
    public void undo() {
        MODULE.getModule(SceneGraphModule.class).setElementRenderState(this);
    }

    public void redo() {
        MODULE.getModule(SceneGraphModule.class).setElementRenderState(this);
    }

    public void call() {
        // Each run exchanges the two values, so two runs restore the original pairing.
        Object cache = get("renderStateData");
        set("renderStateData", get("oldRenderStateData"));
        set("oldRenderStateData", cache);
    }
    
}//RenderStateUndoable
