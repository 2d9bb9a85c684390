/*
 * Holds a plain copy of a jME BlendState's settings: the source, equation and destination choices
 * for alpha and RGB, the alpha-test reference and function, three enable flags and a constant
 * color. A wrapper is built from a live BlendState or from fixed defaults through newInstance,
 * then edited with its setters. writeBinary and readBinary move the same fields in one fixed
 * order, with enums as ordinal ints and the color as one packed ARGB int, so the two methods must
 * always change together.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.renderer.ColorRGBA;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.BlendState.BlendEquation;
import com.jme.scene.state.BlendState.DestinationFunction;
import com.jme.scene.state.BlendState.SourceFunction;
import com.jme.scene.state.BlendState.TestFunction;
import com.jme.scene.state.RenderState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BlendStateDataWrapper implements RenderStateDataWrapper {
		

	/**
	 * A null source selects the no-argument constructor, so a caller with no state still gets a
	 * wrapper whose enum fields are all set and can be written.
	 */
	public static BlendStateDataWrapper newInstance(BlendState sourceState) {
		return (sourceState == null) ? new BlendStateDataWrapper() : new BlendStateDataWrapper(sourceState);
	}
	
	public static BlendStateDataWrapper newInstance() {
		return BlendStateDataWrapper.newInstance(null);
	}

	@Override
	public void readBinary(DataInput in) throws IOException {

		// The values() arrays turn each stored ordinal back into a constant. An int outside an
		// enum's range throws ArrayIndexOutOfBoundsException, and reordering an enum maps old data
		// to different constants.
		SourceFunction[] sourceFunctions = SourceFunction.values();
		BlendEquation[] blendEquations = BlendEquation.values();
		DestinationFunction[] destinationFunctions = DestinationFunction.values();
		
		// Fields are read in exactly the order writeBinary emits them: six enum ordinals, the
		// reference float, three booleans, the test function ordinal, then the color.
		this.sourceFunctionAlpha = sourceFunctions[in.readInt()];
		this.sourceFunctionRGB = sourceFunctions[in.readInt()];
		this.blendEquationAlpha = blendEquations[in.readInt()];
		this.blendEquationRGB = blendEquations[in.readInt()];
		this.destinationFunctionAlpha = destinationFunctions[in.readInt()];
		this.destinationFunctionRGB = destinationFunctions[in.readInt()];
		this.reference = in.readFloat();
		this.enabled = in.readBoolean();
		this.blendEnabled = in.readBoolean();		
		this.testEnabled = in.readBoolean();
		this.testFunction = TestFunction.values()[in.readInt()];
		// A new color replaces the field instead of refilling the old one, so a ColorRGBA handed
		// out earlier by getConstantColor keeps its values.
		this.constantColor = new ColorRGBA();
		this.constantColor.fromIntARGB(in.readInt());
	}

	@Override
	public void writeBinary(DataOutput out) throws IOException {

		// Each enum is stored by ordinal(), which throws NullPointerException if a setter left
		// that field null.
		out.writeInt(this.sourceFunctionAlpha.ordinal());
		out.writeInt(this.sourceFunctionRGB.ordinal());
		out.writeInt(this.blendEquationAlpha.ordinal());
		out.writeInt(this.blendEquationRGB.ordinal());
		out.writeInt(this.destinationFunctionAlpha.ordinal());
		out.writeInt(this.destinationFunctionRGB.ordinal());
		out.writeFloat(this.reference);
		out.writeBoolean(this.enabled);
		out.writeBoolean(this.blendEnabled);
		out.writeBoolean(this.testEnabled);
		out.writeInt(this.testFunction.ordinal());
		// Four channels are packed into one 32-bit int, so each channel keeps only 8 bits, and a
		// round trip can return a slightly different float.
		out.writeInt(this.constantColor.asIntARGB());
	}

	
	/**
	 * Copies every setting from the given state, so source must be non-null.
	 * newInstance(BlendState) covers that case by falling back to the default constructor.
	 */
	protected BlendStateDataWrapper(BlendState source) {
		super();		
		
		this.sourceFunctionAlpha = source.getSourceFunctionAlpha();
		this.sourceFunctionRGB = source.getSourceFunctionRGB();
		this.blendEquationAlpha = source.getBlendEquationAlpha();
		this.blendEquationRGB = source.getBlendEquationRGB();
		this.destinationFunctionAlpha = source.getDestinationFunctionAlpha();
		this.destinationFunctionRGB = source.getDestinationFunctionRGB();
		this.reference = source.getReference();
		this.enabled = source.isEnabled();
		this.blendEnabled = source.isBlendEnabled();		
		this.testFunction = source.getTestFunction();
		// The color object is stored as the state returns it; no copy is made here.
		this.constantColor = source.getConstantColor();
		this.testEnabled = source.isTestEnabled();
	}

	/**
	 * Defaults use ConstantAlpha for both source and destination factors with Add equations,
	 * reference 1.0, an Always test function, opaque black as constant color, and all three flags
	 * off.
	 */
	protected BlendStateDataWrapper() {
		super();		
		this.sourceFunctionAlpha = SourceFunction.ConstantAlpha;
		this.sourceFunctionRGB = SourceFunction.ConstantAlpha;
		this.blendEquationAlpha = BlendEquation.Add;
		this.blendEquationRGB = BlendEquation.Add;
		this.destinationFunctionAlpha = DestinationFunction.ConstantAlpha;
		this.destinationFunctionRGB = DestinationFunction.ConstantAlpha;
		this.reference = 1.0f;
		this.enabled = false;
		this.blendEnabled = false;
		this.testFunction = TestFunction.Always;
		this.constantColor = new ColorRGBA(0,0,0,1);
		this.testEnabled = false;
	}	
	public BlendState.SourceFunction getSourceFunctionAlpha() {
		return sourceFunctionAlpha;
	}

	public void setSourceFunctionAlpha(BlendState.SourceFunction sourceFunctionAlpha) {
		this.sourceFunctionAlpha = sourceFunctionAlpha;
	}

	public BlendState.SourceFunction getSourceFunctionRGB() {
		return sourceFunctionRGB;
	}

	public void setSourceFunctionRGB(BlendState.SourceFunction sourceFunctionRGB) {
		this.sourceFunctionRGB = sourceFunctionRGB;
	}

	public BlendState.BlendEquation getBlendEquationAlpha() {
		return blendEquationAlpha;
	}

	public void setBlendEquationAlpha(BlendState.BlendEquation blendEquationAlpha) {
		this.blendEquationAlpha = blendEquationAlpha;
	}

	public BlendState.BlendEquation getBlendEquationRGB() {
		return blendEquationRGB;
	}

	public void setBlendEquationRGB(BlendState.BlendEquation blendEquationRGB) {
		this.blendEquationRGB = blendEquationRGB;
	}

	public BlendState.DestinationFunction getDestinationFunctionAlpha() {
		return destinationFunctionAlpha;
	}

	public void setDestinationFunctionAlpha(
			BlendState.DestinationFunction destinationFunctionAlpha) {
		this.destinationFunctionAlpha = destinationFunctionAlpha;
	}

	public BlendState.DestinationFunction getDestinationFunctionRGB() {
		return destinationFunctionRGB;
	}

	public void setDestinationFunctionRGB(
			BlendState.DestinationFunction destinationFunctionRGB) {
		this.destinationFunctionRGB = destinationFunctionRGB;
	}

	public float getReference() {
		return reference;
	}

	public void setReference(float reference) {
		this.reference = reference;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getBlendEnabled() {
		return blendEnabled;
	}

	public void setBlendEnabled(boolean val) {
		this.blendEnabled = val;
	}

	public BlendState.TestFunction getTestFunction() {
		return testFunction;
	}

	public void setTestFunction(BlendState.TestFunction testFunction) {
		this.testFunction = testFunction;
	}

	public ColorRGBA getConstantColor() {
		return constantColor;
	}

	public void setConstantColor(ColorRGBA constantColor) {
		this.constantColor = constantColor;
	}

	public boolean getTestEnabled() {
		return testEnabled;
	}

	public void setTestEnabled(boolean testEnabled) {
		this.testEnabled = testEnabled;
	}

	/**
	 * These fields are mirrored by both constructors, the setters and both binary methods. Adding
	 * a field means updating all of them, and it changes the layout of previously written data.
	 */
	private SourceFunction sourceFunctionAlpha; 
	private SourceFunction sourceFunctionRGB; 
	private BlendEquation blendEquationAlpha;
	private BlendEquation blendEquationRGB;
	private DestinationFunction destinationFunctionAlpha;
	private DestinationFunction destinationFunctionRGB;
	private float reference;
	private boolean enabled; 
	private boolean blendEnabled;
	private boolean testEnabled;
	private TestFunction testFunction; 
	private ColorRGBA constantColor; 

	
	public RenderState.StateType getTargetStateType() {
		return RenderState.StateType.Blend;
	}


}
