// Stand-in of the jME 2.0 engine: a sky box node keeping one texture per face.
package com.jme.scene;

import com.jme.image.Texture;

public class Skybox extends Node {
    public enum Face { North, South, East, West, Up, Down }

    private final Texture[] textures = new Texture[Face.values().length];

    public Skybox(String name, float xExtent, float yExtent, float zExtent) {
        super(name);
    }

    public void setTexture(Face face, Texture texture) {
        textures[face.ordinal()] = texture;
    }

    public Texture getTexture(Face face) {
        return textures[face.ordinal()];
    }
}
