package it.beltevo.jupiter.comm;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to get a reference to a selected spatial in the engine.
 *
 * 
 * 
 */
public abstract class GetSelectedSpatial extends Callback {

	public GetSelectedSpatial(Object sender) {
		super(sender);
	}

	public void setAnswer(Spatial s) {
		this.set(0, s);
	}

	public Spatial getSelectedSpatial() {
		return (Spatial) get(0);
	}

	/**
	 * Forwards the spatial given to setAnswer, so setAnswer must run before call().
	 */
	@Override
	public void call() {
		call(getSelectedSpatial());
	}
	
	public abstract void call(Spatial s);
}
