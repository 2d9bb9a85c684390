/*
 * Copies a jME ColorMaskState's enable flag and its four per-channel write flags, either from a
 * live state or from defaults, and writes them as five booleans.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.ColorMaskState;
import com.jme.scene.state.RenderState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ColorMaskStateDataWrapper implements RenderStateDataWrapper {

	
	public static ColorMaskStateDataWrapper newInstance() {
		return new ColorMaskStateDataWrapper();
	}
	
	public static ColorMaskStateDataWrapper newInstance(ColorMaskState state) {
		return new ColorMaskStateDataWrapper(state);
	}
	
	public RenderState.StateType getTargetStateType() {
		return RenderState.StateType.ColorMask;
	}

	/**
	 * By default the state is disabled and all four channels are allowed.
	 */
	protected ColorMaskStateDataWrapper () {
		this.enabled = false;
		this.red = true;
		this.green = true;
		this.blue = true;
		this.alpha = true;
	}
	
	protected ColorMaskStateDataWrapper (ColorMaskState state) {
		this.enabled = state.isEnabled();
		this.red = state.getRed();
		this.green = state.getGreen();
		this.blue = state.getBlue();
		this.alpha = state.getAlpha();
	}
	
	
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getRed() {
		return red;
	}

	public void setRed(boolean red) {
		this.red = red;
	}

	public boolean getGreen() {
		return green;
	}

	public void setGreen(boolean green) {
		this.green = green;
	}

	public boolean getBlue() {
		return blue;
	}

	public void setBlue(boolean blue) {
		this.blue = blue;
	}

	public boolean getAlpha() {
		return alpha;
	}

	public void setAlpha(boolean alpha) {
		this.alpha = alpha;
	}



	
	private boolean enabled;
	private boolean red;
	private boolean green;
	private boolean blue;
	private boolean alpha;

	
	@Override
	public void writeBinary(DataOutput out) throws IOException {

		// Booleans are written in alphabetical field order (alpha, blue, enabled, green, red), and
		// readBinary must read them in the same order because nothing in the data names a field.
		out.writeBoolean(this.alpha);
		out.writeBoolean(this.blue);
		out.writeBoolean(this.enabled);
		out.writeBoolean(this.green);
		out.writeBoolean(this.red);		
		
	}

	@Override
	public void readBinary(DataInput in) throws IOException {

		// Each flag is one byte, read by position, so swapping two lines here would silently
		// exchange those flags.
		this.alpha = in.readBoolean();
		this.blue = in.readBoolean();
		this.enabled = in.readBoolean();
		this.green = in.readBoolean();
		this.red = in.readBoolean();		

		
	}

}
