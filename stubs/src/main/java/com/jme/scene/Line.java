// Stand-in of the jME 2.0 engine: line geometry (segments, strip or loop).
package com.jme.scene;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.util.geom.BufferUtils;

public class Line extends Geometry {
    public enum Mode { Segments, Connected, Loop }

    private Mode mode = Mode.Segments;

    public Line() {
    }

    public Line(String name) {
        super(name);
    }

    public Line(String name, Vector3f[] vertices, Vector3f[] normals, ColorRGBA[] colors, TexCoords coords) {
        super(name);
        reconstruct(BufferUtils.createFloatBuffer(vertices), normals == null ? null : BufferUtils.createFloatBuffer(normals), null, coords);
    }

    /** The engine indexes the vertices in order for drawing; nothing here draws. */
    public void generateIndices() {
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
