package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to request the removal of a script
 *
 * 
 * 
 */
public class RemoveScript extends Callback {

	/**
	 * Keeps the script id in slot 0 for getScriptId.
	 */
	public RemoveScript(Object sender, String scriptId) {
		super(sender);
		set(0, scriptId);
	}

	@Override
	public void call() {
	}

	public String getScriptId() {
		return (String) get(0);
	}

}
