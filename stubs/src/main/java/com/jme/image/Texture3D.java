// Stand-in of the jME 2.0 engine: a three-dimensional texture.
package com.jme.image;

public class Texture3D extends Texture {
    public Type getType() { return Type.ThreeDimensional; }
}
