package it.beltevo.jupiter.comm;

import com.jme.scene.Node;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event that adds a grass node to the map editor.
 *
 */
public class AddGrassNode extends Callback {

    /**
     * Keeps the grass node in slot 0, where getGrassNode reads it back.
     */
    public AddGrassNode(Object sender, Node grassNode) {
        super(sender);
        set(0, grassNode);
    }

    public Node getGrassNode() {
        return (Node) get(0);
    }

    @Override
    public void call() {
    }
}
