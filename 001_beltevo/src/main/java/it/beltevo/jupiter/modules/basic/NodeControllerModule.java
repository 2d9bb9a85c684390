package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Node;
import com.jme.scene.Spatial;

import it.beltevo.jupiter.modules.NodeController;
import it.beltevo.jupiter.modules.basic.common.Identifiers;

/**
 * Property panel for the selected spatial of info type "node": the model panel, opened by the same
 * selection events.
 */
public class NodeControllerModule extends SpatialControllerModuleImpl implements NodeController {

    public NodeControllerModule() {
        super(Identifiers.VALUE_TYPE_NODE, "Node Properties");
    }

    @Override
    public void activate(Node node) {
        activate((Spatial) node);
    }
}
