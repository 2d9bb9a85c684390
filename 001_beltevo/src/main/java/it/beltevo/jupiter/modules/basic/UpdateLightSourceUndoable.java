/*
 * Holds a light's state before and after an update, keyed by the element uid, and replays one or
 * the other through the scene graph's light update. Undo sends the old state and redo sends the
 * new one, each in a fresh callback. That callback's call() is empty, unlike the callbacks that
 * generate undo entries, so replaying adds nothing to the history.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.datawrappers.renderstates.LightStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.SceneGraphModule;

class UpdateLightSourceUndoable implements UndoRedoModuleImpl.Undoable {

    private final RenderStateDataWrapper NEW_STATE;
    private final RenderStateDataWrapper OLD_STATE;
    private final DefaultModule MODULE;
    private final String ELEMENT_UID;

    UpdateLightSourceUndoable(DefaultModule module, String elementUid,
                              RenderStateDataWrapper newData,
                              RenderStateDataWrapper oldData) {
        this.ELEMENT_UID = elementUid;
        this.MODULE = module;
        this.NEW_STATE = newData;
        this.OLD_STATE = oldData;
    }

    @Override
    public void undo() {

        Callback updateRequest = new Callback(MODULE) {

            @Override
            public void call() {

            }
        };

        // The state is stored under the LightStateDataWrapper class key and the element under
        // "uid" in the request passed to updateLight.
        updateRequest.set(LightStateDataWrapper.class, OLD_STATE);
        updateRequest.set("uid", ELEMENT_UID);

        MODULE.getModule(SceneGraphModule.class).updateLight(updateRequest);
    }

    @Override
    public void redo() {
        Callback updateRequest = new Callback(MODULE) {

            @Override
            public void call() {

            }
        };
        // Same request as in undo, but carrying the state as it was after the update.
        updateRequest.set(LightStateDataWrapper.class, NEW_STATE);
        updateRequest.set("uid", ELEMENT_UID);
        MODULE.getModule(SceneGraphModule.class).updateLight(updateRequest);

    }

}
