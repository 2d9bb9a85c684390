package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;

import java.nio.ByteBuffer;

/**
 * Callback event to load data to a JUpiter scene.
 *
 * 
 * 
 */
public class LoadData extends Callback {

	/**
	 * Keeps the buffer in slot 0, where getData reads it back.
	 */
	public LoadData(Object sender, ByteBuffer data) {
		super(sender);
		set(0, data);
	}

	public ByteBuffer getData() {
		return (ByteBuffer) get(0);
	}

	@Override
	public void call() {
		
	}
}
