/*
 * Keeps what is needed to put a removed light back: its token id, its parent id, its location and
 * the parent's light-state data. These come either from the removal request or from the data of an
 * answered request. Undo and redo only send requests to the scene-graph module. The fields are
 * final, so every undo sends the same four values and every redo the same two ids.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.math.Vector3f;

import it.beltevo.jupiter.comm.RedoRemoveLight;
import it.beltevo.jupiter.comm.RemoveLight;
import it.beltevo.jupiter.datawrappers.renderstates.LightStateDataWrapper;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.DataBox;
import it.beltevo.jupiter.modules.SceneGraphModule;

/**
 * Undo record for a removed light. Undo puts the token and the parent's light state back; the
 * request is sent by the undo module, so the scene replays it instead of making a new light.
 * Redo removes them again.
 */
class RemoveLightUndoable implements UndoRedoModuleImpl.Undoable {

    private final UndoRedoModuleImpl MODULE;
    private final String tokenId, parentId;
    private final Vector3f location;
    private final LightStateDataWrapper lightStateData;

    /**
     * Takes the four values straight from the removal request.
     */
    RemoveLightUndoable(final UndoRedoModuleImpl module, final RemoveLight request) {
        this(module, request.getLightTokenId(), request.getParentId(),
             request.getTokenLocation(), request.getLightStateData());
    }

    /**
     * Reads the same four values under the keys that undo writes, so a request built by undo could
     * rebuild an equal record.
     */
    RemoveLightUndoable(final UndoRedoModuleImpl module, final DataBox data) {
        this(module, (String) data.get("name"), (String) data.get("parent"),
             (Vector3f) data.get("localTranslation"), (LightStateDataWrapper) data.get("renderStateData"));
    }

    private RemoveLightUndoable(final UndoRedoModuleImpl module,
                                final String tokenId,
                                final String parentId,
                                final Vector3f location,
                                final LightStateDataWrapper lightStateData) {
        MODULE = module;
        this.tokenId = tokenId;
        this.parentId = parentId;
        this.location = location;
        this.lightStateData = lightStateData;
    }

    public void undo() {
        // Nothing in the reply is used, so call is left empty.
        Callback insertLightRequest = new Callback(MODULE) {

            @Override
            public void call() {}
        };
        // These keys must stay the same as the ones the DataBox constructor reads.
        insertLightRequest.set("name", tokenId);
        insertLightRequest.set("parent", parentId);
        insertLightRequest.set("localTranslation", location);
        insertLightRequest.set("renderStateData", lightStateData);
        MODULE.getModule(SceneGraphModule.class).insertLight(insertLightRequest);
    }

    public void redo() {
        // Redo sends only the two ids; the location and the light state stay here for the next
        // undo.
        MODULE.getModule(SceneGraphModule.class).removeLight(new RedoRemoveLight(MODULE, tokenId, parentId));
    }
}
