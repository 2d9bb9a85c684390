/*
 * Application module contract for recording undoable edits. Each generate method takes a DataBox
 * holding the data of one kind of edit: spatial creation, transform, render state, model addition,
 * light creation, light update, light removal, cut or paste. Spatial creation also takes the class
 * of the spatial that was created.
 */
package it.beltevo.jupiter.modules;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.ds.DataBox;
import it.beltevo.jupiter.framework.ApplicationModule;

public interface UndoRedoModule extends ApplicationModule {

	public <T extends Spatial> void generateSpatialCreationUndoable(final Class<T> spatialClass, final DataBox dataBox);
	public void generateSpatialTransformUndoable(final DataBox dataBox);
	public void generateRenderStateUndoable(final DataBox dataBox);
        public void generateAddModelUndoable(final DataBox dataBox);
        public void generateLightSourceCreationUndoable(final DataBox dataBox);
        public void generateLightSourceUpdateUndoable(final DataBox dataBox);
        public void generateRemoveLightUndoable(final DataBox dataBox);
        public void generateCutUndoable(final DataBox dataBox);
        public void generatePasteUndoable(final DataBox dataBox);
}
