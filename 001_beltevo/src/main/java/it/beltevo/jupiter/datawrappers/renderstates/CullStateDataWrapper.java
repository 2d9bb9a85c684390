/*
 * Holds a jME CullState's enable flag, culled face and polygon winding, built from a state or from
 * defaults, and stores them as one boolean and two enum ordinals.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.CullState;
import com.jme.scene.state.CullState.Face;
import com.jme.scene.state.CullState.PolygonWind;
import com.jme.scene.state.RenderState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CullStateDataWrapper implements RenderStateDataWrapper {

	

	
	public static CullStateDataWrapper newInstance() {
		return new CullStateDataWrapper();
	}
	
	public static CullStateDataWrapper newInstance(CullState source) {
		return new CullStateDataWrapper(source);
	}
	
	private boolean enabled;
	private CullState.Face face;
	private CullState.PolygonWind wind;
	
	/**
	 * By default culling is off, back faces are selected and winding is counter-clockwise.
	 */
	protected CullStateDataWrapper() {
		super();
		this.enabled = false;
		this.face = Face.Back;
		this.wind = PolygonWind.CounterClockWise;
	}

	protected CullStateDataWrapper(CullState source) {
		super();
		this.enabled = source.isEnabled();
		this.face = source.getCullFace();
		this.wind = source.getPolygonWind() ;
	}

	public RenderState.StateType getTargetStateType() {
		return RenderState.StateType.Cull;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public CullState.Face getFace() {
		return face;
	}

	public void setFace(CullState.Face face) {
		this.face = face;
	}

	public CullState.PolygonWind getPolygonWind() {
		return wind;
	}

	public void setPoligonWind(CullState.PolygonWind polygonWind) {
		this.wind = polygonWind;
	}

	@Override
	public void writeBinary(DataOutput out) throws IOException {
		out.writeBoolean(this.enabled);
		// Enums are stored by ordinal, so reordering Face or PolygonWind changes what existing
		// data means.
		out.writeInt(this.face.ordinal());
		out.writeInt(this.wind.ordinal());
	}

	@Override
	public void readBinary(DataInput in) throws IOException {
		this.enabled = in.readBoolean();
		// An ordinal beyond the enum's size throws ArrayIndexOutOfBoundsException.
		this.face = Face.values()[in.readInt()];
		this.wind = PolygonWind.values()[in.readInt()];
	}
	


}
