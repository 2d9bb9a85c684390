// Stand-in of the jME 2.0 engine: fog settings, kept and returned.
package com.jme.scene.state;

import com.jme.renderer.ColorRGBA;

/**
 * Concrete in this stub and built with new, unlike jME 2.0, where the class is abstract and the
 * renderer creates it.
 */
public class FogState extends RenderState {

    public enum CoordinateSource { Depth, FogCoords }
    public enum DensityFunction { Linear, Exponential, ExponentialSquared }
    public enum Quality { PerVertex, PerPixel }

    private ColorRGBA color = new ColorRGBA(0, 0, 0, 1);
    private float density = 1, start = 0, end = 1;
    private DensityFunction densityFunction = DensityFunction.Linear;
    private Quality quality = Quality.PerVertex;
    private CoordinateSource source = CoordinateSource.Depth;

    public StateType getStateType() { return StateType.Fog; }

    public ColorRGBA getColor() { return color; }
    public void setColor(ColorRGBA c) { color = c; }
    public float getDensity() { return density; }
    public void setDensity(float d) { density = d; }
    public float getStart() { return start; }
    public void setStart(float s) { start = s; }
    public float getEnd() { return end; }
    public void setEnd(float e) { end = e; }
    public DensityFunction getDensityFunction() { return densityFunction; }
    public void setDensityFunction(DensityFunction f) { densityFunction = f; }
    public Quality getQuality() { return quality; }
    public void setQuality(Quality q) { quality = q; }
    public CoordinateSource getSource() { return source; }
    public void setSource(CoordinateSource s) { source = s; }
}
