// Stand-in of the jME 2.0 engine: blending and alpha test settings, kept and returned.
package com.jme.scene.state;

import com.jme.renderer.ColorRGBA;

/**
 * Concrete in this stub and built with new, unlike jME 2.0, where the class is abstract and
 * instances come from the renderer's create methods.
 */
public class BlendState extends RenderState {

    public enum BlendEquation { Add, Subtract, ReverseSubtract, Min, Max }
    public enum SourceFunction {
        Zero, One, DestinationColor, OneMinusDestinationColor, SourceAlpha, OneMinusSourceAlpha,
        DestinationAlpha, OneMinusDestinationAlpha, SourceAlphaSaturate, ConstantColor, OneMinusConstantColor,
        ConstantAlpha, OneMinusConstantAlpha
    }
    public enum DestinationFunction {
        Zero, One, SourceColor, OneMinusSourceColor, SourceAlpha, OneMinusSourceAlpha, DestinationAlpha,
        OneMinusDestinationAlpha, ConstantColor, OneMinusConstantColor, ConstantAlpha, OneMinusConstantAlpha
    }
    public enum TestFunction {
        Never, Always, EqualTo, NotEqualTo, LessThan, LessThanOrEqualTo, GreaterThan,
        GreaterThanOrEqualTo
    }

    private boolean blendEnabled, testEnabled;
    private BlendEquation equationRGB = BlendEquation.Add, equationAlpha = BlendEquation.Add;
    private SourceFunction srcRGB = SourceFunction.SourceAlpha, srcAlpha = SourceFunction.SourceAlpha;
    private DestinationFunction dstRGB = DestinationFunction.OneMinusSourceAlpha, dstAlpha = DestinationFunction.OneMinusSourceAlpha;
    private TestFunction testFunction = TestFunction.Always;
    private ColorRGBA constantColor = new ColorRGBA(0, 0, 0, 0);
    private float reference;

    public StateType getStateType() { return StateType.Blend; }

    public boolean isBlendEnabled() { return blendEnabled; }
    public void setBlendEnabled(boolean b) { blendEnabled = b; }
    public boolean isTestEnabled() { return testEnabled; }
    public void setTestEnabled(boolean b) { testEnabled = b; }
    public BlendEquation getBlendEquationRGB() { return equationRGB; }
    public void setBlendEquationRGB(BlendEquation e) { equationRGB = e; }
    public BlendEquation getBlendEquationAlpha() { return equationAlpha; }
    public void setBlendEquationAlpha(BlendEquation e) { equationAlpha = e; }
    public void setSourceFunction(SourceFunction f) { srcRGB = srcAlpha = f; }
    public SourceFunction getSourceFunctionRGB() { return srcRGB; }
    public void setSourceFunctionRGB(SourceFunction f) { srcRGB = f; }
    public SourceFunction getSourceFunctionAlpha() { return srcAlpha; }
    public void setSourceFunctionAlpha(SourceFunction f) { srcAlpha = f; }
    public void setDestinationFunction(DestinationFunction f) { dstRGB = dstAlpha = f; }
    public DestinationFunction getDestinationFunctionRGB() { return dstRGB; }
    public void setDestinationFunctionRGB(DestinationFunction f) { dstRGB = f; }
    public DestinationFunction getDestinationFunctionAlpha() { return dstAlpha; }
    public void setDestinationFunctionAlpha(DestinationFunction f) { dstAlpha = f; }
    public TestFunction getTestFunction() { return testFunction; }
    public void setTestFunction(TestFunction f) { testFunction = f; }
    public ColorRGBA getConstantColor() { return constantColor; }
    public void setConstantColor(ColorRGBA c) { constantColor = c; }
    public float getReference() { return reference; }
    public void setReference(float r) { reference = r; }
}
