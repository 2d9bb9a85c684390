package it.beltevo.jupiter.comm;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.ds.Callback;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Callback object to request the addition of a forest (a list of tree
 * spatials) to the map editor
 * 
 */
public class AddForest extends Callback {

	/**
	 * The constructor takes a LinkedList, so the cast in getTreeSpatials always succeeds on the
	 * stored list.
	 */
	public AddForest(Object sender, LinkedList<Spatial> trees) {
		super(sender);
		set(0, trees);
	}

	public Collection<?> getTreeSpatials() {
		return Collection.class.cast(get(0));
	}

	@Override
	public void call() {
	}

}
