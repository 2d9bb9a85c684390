package it.beltevo.jupiter.comm;

import com.jme.scene.PassNode;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to request the node containing all terrain elements
 *
 * 
 */
public abstract class GetTerrainPassNode extends Callback {

    /**
     * Declares no call() of its own. The pass node travels in slot 0 through setPassNode.
     */
    public GetTerrainPassNode(Object sender) {
        super(sender);
    }

    public void setPassNode(PassNode node) {
        set(0, node);
    }

    public PassNode getPassNode() {
        return (PassNode) get(0);
    }
}
