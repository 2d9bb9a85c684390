// Stand-in of the jME 2.0 engine: a cube map texture.
package com.jme.image;

public class TextureCubeMap extends Texture {
    public Type getType() { return Type.CubeMap; }
}
