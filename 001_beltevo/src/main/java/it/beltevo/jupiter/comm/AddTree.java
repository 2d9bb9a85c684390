package it.beltevo.jupiter.comm;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to signal the addition of a tree spatial to the engine.
 *
 * 
 * 
 */
public class AddTree extends Callback {

	/**
	 * Keeps the tree in slot 0, where getTreeSpatial reads it back.
	 */
	public AddTree(Object sender, Spatial tree) {
		super(sender);
		set(0, tree);
	}

	public Spatial getTreeSpatial() {
		return (Spatial) get(0);
	}

	@Override
	public void call() {
	}
}
