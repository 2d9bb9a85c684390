package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.ds.DataBox;
import it.beltevo.jupiter.modules.UtilitiesModule;

/**
 * Undo record for a paste: the answered insert request holds the inserted spatial, its generated
 * name and its parent, so it is undone and redone as an added model.
 */
class PasteUndoable extends AddModelUndoable {

    PasteUndoable(final UndoRedoModuleImpl module, final DataBox data) {
        super(module,
              module.getModule(UtilitiesModule.class).serializeSavable((Spatial) data.get("spatial")),
              (String) data.get("name"),
              (String) data.get("parent"));
    }
}
