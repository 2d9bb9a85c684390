// Stand-in of the jME 2.0 engine: a one-dimensional texture.
package com.jme.image;

public class Texture1D extends Texture {
    public Type getType() { return Type.OneDimensional; }
}
