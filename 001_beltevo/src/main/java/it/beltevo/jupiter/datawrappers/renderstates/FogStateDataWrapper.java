/*
 * Holds a jME FogState's color, density, density function, start and end distances, quality,
 * coordinate source and enable flag. A wrapper comes from a live state or from fixed defaults.
 * writeBinary and readBinary exchange the fields in one shared order: the color as a packed ARGB
 * int, floats as they are, enums by ordinal.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.renderer.ColorRGBA;
import com.jme.scene.state.FogState;
import com.jme.scene.state.FogState.CoordinateSource;
import com.jme.scene.state.FogState.DensityFunction;
import com.jme.scene.state.FogState.Quality;
import com.jme.scene.state.RenderState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FogStateDataWrapper implements RenderStateDataWrapper {

	
	public static FogStateDataWrapper newInstance() {
		return new FogStateDataWrapper();
	} 

	public static FogStateDataWrapper newInstance(FogState sourceState) {
		return new FogStateDataWrapper(sourceState);
	} 
	protected FogStateDataWrapper(FogState sourceState) {
		super();
		this.enabled = sourceState.isEnabled();
		// The color is copied into a new ColorRGBA, so later edits to the source state's color do
		// not reach this wrapper.
		this.color = new ColorRGBA(sourceState.getColor());
		this.density = sourceState.getDensity();
		this.densityFunction = sourceState.getDensityFunction();
		this.start = sourceState.getStart();
		this.end = sourceState.getEnd();
		this.quality = sourceState.getQuality();
		this.source = sourceState.getSource();
	}
		
	protected FogStateDataWrapper() {
		super();
		this.enabled = false;
		// By default the fog is disabled and opaque mid-grey, with density 0.5, linear falloff
		// from start 10 to end 100, per-vertex quality and distance taken from depth.
		this.color = new ColorRGBA(0.5f,0.5f,0.5f,1f);
		this.density = 0.5f;
		this.densityFunction = DensityFunction.Linear;
		this.start = 10f;
		this.end = 100f;
		this.quality = Quality.PerVertex;
		this.source = CoordinateSource.Depth;
	}
	public RenderState.StateType getTargetStateType() {
		return RenderState.StateType.Fog;
	}

	public ColorRGBA getColor() {
		return color;
	}

	public void setColor(ColorRGBA color) {
		this.color = color;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public FogState.DensityFunction getDensityFunction() {
		return densityFunction;
	}

	public void setDensityFunction(FogState.DensityFunction densityFunction) {
		this.densityFunction = densityFunction;
	}

	public float getStart() {
		return start;
	}

	public void setStart(float start) {
		this.start = start;
	}

	public float getEnd() {
		return end;
	}

	public void setEnd(float end) {
		this.end = end;
	}

	public FogState.Quality getQuality() {
		return quality;
	}

	public void setQuality(FogState.Quality quality) {
		this.quality = quality;
	}

	public FogState.CoordinateSource getSource() {
		return source;
	}

	public void setSource(FogState.CoordinateSource source) {
		this.source = source;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	
	private ColorRGBA color;
	private float density;
	private DensityFunction densityFunction;
	private float start;
	private float end;
	private Quality quality;
	private CoordinateSource source;
	private boolean enabled;

	@Override
	public void writeBinary(DataOutput out) throws IOException {

		// The order here (color, density, density function, enabled, end, quality, source, start)
		// must match readBinary exactly. Packing the color into one int keeps only 8 bits per
		// channel, so a round trip can shift its float values.
		out.writeInt(this.color.asIntARGB());
		out.writeFloat(density);
		out.writeInt(this.densityFunction.ordinal());
		out.writeBoolean(this.enabled);
		out.writeFloat(this.end);
		out.writeInt(this.quality.ordinal());
		out.writeInt(this.source.ordinal());
		out.writeFloat(this.start);
	}

	@Override
	public void readBinary(DataInput in) throws IOException {
		// A new color replaces the field instead of refilling the old one, so a ColorRGBA obtained
		// from getColor before the read keeps its values.
		this.color = new ColorRGBA();
		this.color.fromIntARGB(in.readInt());
		this.density = in.readFloat();
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException, and
		// reordering an enum changes what stored values mean.
		this.densityFunction = DensityFunction.values()[in.readInt()];
		this.enabled = in.readBoolean();
		this.end = in.readFloat();
		this.quality = Quality.values()[in.readInt()];
		this.source = CoordinateSource.values()[in.readInt()];
		this.start = in.readFloat();
	}


}
