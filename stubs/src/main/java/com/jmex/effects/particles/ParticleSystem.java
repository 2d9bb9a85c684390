// Stand-in of the jME 2.0 engine: only the emitter kinds of the particle system.
package com.jmex.effects.particles;

public class ParticleSystem {
    public enum EmitType { Point, Line, Rectangle, Ring, Geometry }
}
