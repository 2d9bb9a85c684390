package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.datawrappers.BloomSettings;
import it.beltevo.jupiter.ds.Callback;

/**
 * 	Callback event to set a new BloomSettings for a given spatial
 * 
 *
 */
public class SetBloomSettings extends Callback {

	/**
	 * Stores the settings in slot 0 and the target id in slot 1, the reverse of the argument
	 * order.
	 */
	public SetBloomSettings(Object sender,String targetId,BloomSettings value) {
		super(sender);
		set(0, value);
		set(1, targetId);
	}
	
	public String getSpatialId(){
		return (String)get(1);
	}

	public BloomSettings getBloomSettings() {
		return (BloomSettings) get(0);
	}

	@Override
	public void call() {
	}
}
