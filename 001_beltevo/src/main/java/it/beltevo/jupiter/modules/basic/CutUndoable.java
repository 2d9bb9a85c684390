/*
 * Undo record for a cut. At construction it serializes the removed spatial to bytes and keeps the
 * spatial's name and its parent's name. Undo deserializes a new spatial from those bytes and
 * inserts it under the parent; redo removes the spatial by name from that parent again. Both
 * requests use empty call() bodies, unlike the clipboard callbacks, which register undoables.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.DataBox;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.UtilitiesModule;
import it.beltevo.jupiter.spatials.LightToken;

class CutUndoable implements UndoRedoModuleImpl.Undoable{

	private final DefaultModule MODULE;

	/**
	 * Serialized copy of the spatial, so undo rebuilds it as it was when it was cut, even if the
	 * original object changes later.
	 */
	private final byte[] spatialData;

	private final String parentId;

	private final String spatialId;

	/**
	 * Expects the DataBox to hold a Spatial under "spatial" and the parent name under "parent".
	 */
	CutUndoable(DefaultModule module, DataBox data){
		this.MODULE = module;
		Spatial spatial = (Spatial) data.get("spatial");
		spatialData = this.MODULE.getModule(UtilitiesModule.class).
		serializeSavable(spatial);
		this.parentId = (String) data.get("parent");
		this.spatialId = spatial.getName();
		if(spatial instanceof LightToken){
			DebugPrinter.print(this, "I must create a cut undoable for a light token...");
		}
	}

	@Override
	public void undo() {
		DebugPrinter.print(this, "Undo cut: "+this.spatialId+" added to "+this.parentId);
		Callback insertSpatialRequest = new Callback(this) {
			@Override
			public void call() {
			}
		};
		Spatial spatial =(Spatial)
		this.MODULE.getModule(UtilitiesModule.class).
			deserializeSavable(spatialData);
		insertSpatialRequest.set("parent", this.parentId);
		insertSpatialRequest.set("spatial", spatial);
		this.MODULE.getModule(SceneGraphModule.class).insertSpatial(
				insertSpatialRequest);
	}

	@Override
	public void redo() {
		Callback removeSpatialRequest = new Callback(this) {
			@Override
			public void call() {
			}
		};
		removeSpatialRequest.set("name", this.spatialId);
		removeSpatialRequest.set("parent", this.parentId);
		this.MODULE.getModule(SceneGraphModule.class).removeSpatial(
				removeSpatialRequest);
	}
}
