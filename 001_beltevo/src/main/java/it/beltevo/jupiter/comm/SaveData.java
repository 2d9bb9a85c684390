package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;

import java.nio.ByteBuffer;

/**
 * This macro event requests data from the engine (save data), via a temporary
 * byte buffer.
 * 
 */
public abstract class SaveData extends Callback {

	/**
	 * Builds a save request
	 * 
	 * @param sender
	 *            The object that requested the save operation
	 */
	public SaveData(Object sender) {
		super(sender);
	}

	/**
	 * Sets the target buffer
	 */
	public void setDataBuffer(ByteBuffer buffer) {
		set(0, buffer);
	}

	/**
	 * Returns the buffer source of the request
	 */
	public ByteBuffer getDataBuffer() {
		// Reads slot 0, which only setDataBuffer fills. This class declares no call() of its own.
		return (ByteBuffer) get(0);
	}
}
