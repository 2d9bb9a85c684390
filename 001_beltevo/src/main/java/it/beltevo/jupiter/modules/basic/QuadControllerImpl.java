package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.modules.QuadController;
import it.beltevo.jupiter.modules.basic.common.Identifiers;

/**
 * Property panel for the selected spatial of info type "quad": the model panel, opened by the same
 * selection events.
 */
public class QuadControllerImpl extends SpatialControllerModuleImpl implements QuadController {

    public QuadControllerImpl() {
        super(Identifiers.VALUE_TYPE_QUAD, "Quad Properties");
    }
}
