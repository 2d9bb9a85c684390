// Stand-in of the jME 2.0 engine: one unit of texture coordinates.
package com.jme.scene;

import java.io.Serializable;
import java.nio.FloatBuffer;

public class TexCoords implements Serializable {
    public FloatBuffer coords;
    public int perVert;

    public TexCoords(FloatBuffer coords) {
        this(coords, 2);
    }

    public TexCoords(FloatBuffer coords, int perVert) {
        this.coords = coords;
        this.perVert = perVert;
    }
}
