/*
 * Undo record for adding a model. It keeps the model's serialized bytes and the ids of the model
 * and its parent. Undo asks the scene graph to remove the spatial named by the model id under the
 * parent. Redo deserializes a Spatial from the bytes through UtilitiesModule and inserts it under
 * the same parent, without generated names.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.UtilitiesModule;

class AddModelUndoable extends Callback implements UndoRedoModuleImpl.Undoable {

    private final byte[] spatialData;
    private final DefaultModule MODULE;
    private volatile String modelId,  parentId;

    AddModelUndoable(final DefaultModule module,
                     final byte[] spatialData,
                     final String modelId,
                     final String parentId) {
        super(module);
        MODULE = module;
        this.spatialData = spatialData;
        this.modelId = modelId;
        this.parentId = parentId;
    }

    @Override
    public void call() {}

    public void undo() {
        Callback request = new Callback(MODULE) {

            @Override
            public void call() {}
        };
        request.set("parent", parentId);
        request.set("name", modelId);
        MODULE.getModule(SceneGraphModule.class).removeSpatial(request);
    }

    public void redo() {
        Callback request = new Callback(MODULE) {

            @Override
            public void call() {}
        };
        // The cast throws ClassCastException if the stored bytes deserialize to a Savable that is
        // not a Spatial.
        Spatial spatial = (Spatial) MODULE.getModule(UtilitiesModule.class).deserializeSavable(spatialData);
        request.set("parent", parentId);
        request.set("spatial", spatial);
        // Redo takes the name from the deserialized spatial, while undo removes by modelId. Undo
        // therefore targets the re-inserted model only when the serialized spatial carries that
        // same name.
        request.set("name", spatial.getName());
        request.set("generateNames", false);
        MODULE.getModule(SceneGraphModule.class).insertSpatial(request);
    }
}
