// Stand-in of the jME 2.0 engine: a two-dimensional texture.
package com.jme.image;

public class Texture2D extends Texture {
    public Type getType() { return Type.TwoDimensional; }
}
