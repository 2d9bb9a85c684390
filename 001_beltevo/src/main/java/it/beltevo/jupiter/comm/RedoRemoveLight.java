/*
 * Carries a light id in slot 0 and its parent id in slot 1, read back by the getters; call() does
 * nothing.
 */
package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;

public class RedoRemoveLight extends Callback {
	public RedoRemoveLight(Object sender, String lightId, String parentId) {
		super(sender);
		set(0, lightId);
		set(1, parentId);
	}
	
	@Override
	public void call() {}

	public String getLightId() {
		return (String) get(0);
	}

	public String getParentId() {
		return (String) get(1);
	}
}
