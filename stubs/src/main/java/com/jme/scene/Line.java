// Stand-in of the jME 2.0 engine: line geometry (segments, strip or loop).
package com.jme.scene;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.util.geom.BufferUtils;

import java.nio.IntBuffer;

public class Line extends Geometry {
    public enum Mode { Segments, Connected, Loop }

    private Mode mode = Mode.Segments;
    private IntBuffer indexBuffer;

    public Line() {
    }

    public Line(String name) {
        super(name);
    }

    public Line(String name, Vector3f[] vertices, Vector3f[] normals, ColorRGBA[] colors, TexCoords coords) {
        super(name);
        reconstruct(BufferUtils.createFloatBuffer(vertices), normals == null ? null : BufferUtils.createFloatBuffer(normals), null, coords);
        generateIndices();
    }

    /** Indexes the vertices in order. */
    public void generateIndices() {
        indexBuffer = BufferUtils.createIntBuffer(vertQuantity);
        for (int i = 0; i < vertQuantity; i++) {
            indexBuffer.put(i, i);
        }
    }

    public IntBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
