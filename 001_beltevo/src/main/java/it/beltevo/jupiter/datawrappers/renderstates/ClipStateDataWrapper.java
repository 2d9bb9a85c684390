/*
 * Captures the six clip planes of a jME ClipState, each with an enabled flag and four equation
 * coefficients, plus the overall enable flag. The binary form holds the overall flag, then all six
 * plane flags, then only the non-null equations, each prefixed by its slot index so readBinary can
 * put it back in the right slot.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.ClipState;
import com.jme.scene.state.RenderState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ClipStateDataWrapper implements RenderStateDataWrapper {
	
	
	
	public static ClipStateDataWrapper newInstance() {
		return new ClipStateDataWrapper();
	}
	
	public static ClipStateDataWrapper newInstance(ClipState source) {
		return new ClipStateDataWrapper(source);
	}

	/**
	 * Holds the four coefficients of one plane. It is replaced as a whole by setClipPlaneEquation,
	 * and getClipPlaneEquation reads it back as a new array.
	 */
	private static class PlaneEquation implements java.io.Serializable
	{
		double x, y, z, w;
	}

	
	@Override
	public void writeBinary(DataOutput out) throws IOException {
		out.writeBoolean(this.enabled);
		for (int i = 0; i < planeEnabled.length; i++) {
			out.writeBoolean(this.planeEnabled[i]);
		}
		// The count is written first so the reader knows how many records of one index plus four
		// doubles follow; with all slots filled it is 6.
		int planeCount = 0;
		for (int i = 0; i < planeEquations.length; i++) {
			if(planeEquations[i] != null) planeCount++;
		}
		out.writeInt(planeCount);
		for (int i = 0; i < planeEquations.length; i++) {
			if(planeEquations[i] != null) {
				PlaneEquation eq = planeEquations[i];
				out.writeInt(i);
				out.writeDouble(eq.x);
				out.writeDouble(eq.y);
				out.writeDouble(eq.z);
				out.writeDouble(eq.w);				
			}
		}
	}

	@Override
	public void readBinary(DataInput in) throws IOException {
		this.enabled = in.readBoolean();
		for (int i = 0; i < planeEnabled.length; i++) {
			this.planeEnabled[i] = in.readBoolean();
		}
		int planeCount = in.readInt();
		// Only the listed slots are replaced, and a slot absent from the data keeps its current
		// equation. An index outside 0..5 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < planeCount; i++) {
			int planeIndex = in.readInt();
			PlaneEquation eq = new PlaneEquation();
			 eq.x = in.readDouble();
			 eq.y = in.readDouble();
			 eq.z = in.readDouble();
			 eq.w = in.readDouble();
			 planeEquations[planeIndex] = eq;
		}
	}

	
	protected ClipStateDataWrapper() {
		super();
		// Every slot gets the same zero-valued instance. Setters and readBinary replace slots
		// rather than mutate them, so editing one plane leaves the others untouched.
		Arrays.fill(planeEquations, new PlaneEquation());
	}

	protected ClipStateDataWrapper(ClipState source) {
		super();
		
		// Copies all six planes by index, reading coefficients by position 0 to 3.
		for (int i = 0; i < 6; i++) {			
			planeEnabled[i] = source.getPlaneEnabled(i);
			PlaneEquation p = new PlaneEquation();
			p.x = source.getPlaneEq(i, 0);
			p.y = source.getPlaneEq(i, 1);
			p.z = source.getPlaneEq(i, 2);
			p.w = source.getPlaneEq(i, 3);					
			planeEquations[i] = p;
			this.enabled = source.isEnabled();
		}
	}

	
	public void setEnabled(boolean val) {
		this.enabled = val;
	}
	
	public boolean getEnabled() {
		return enabled;
	}

	
	/**
	 * Returns a new array, so changing it does not alter the stored plane.
	 */
	public double[] getClipPlaneEquation(int plane) {
		PlaneEquation p = this.planeEquations[plane];
		return new double[] { p.x, p.y, p.z, p.w};
	}

	public void setClipPlaneEquation(int index, double x, double y, double z, double w) {
		PlaneEquation p = new PlaneEquation(); 
		p.x = x;
		p.y = y;
		p.z = z;
		p.w = w;
		this.planeEquations[index] = p; 
	}

	public void setEnabledClipPane(int index, boolean value) {
		this.planeEnabled[index] = value;
	}
	
	public boolean getPlaneEnabled(int index) {
		return planeEnabled[index]; 
	}

	
	private boolean[] planeEnabled = new boolean[6];

	private PlaneEquation[] planeEquations = new PlaneEquation[6];
	
	private boolean enabled;

	public RenderState.StateType getTargetStateType() {
		return RenderState.StateType.Clip;
	}

}
