// Stand-in of the jME 2.0 engine: a triangle mesh (every three indices make a triangle).
package com.jme.scene;

import com.jme.util.geom.BufferUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Every three indices always form one separate triangle here, since this stub lacks the strip and
 * fan modes of jME 2.0's TriMesh.
 */
public class TriMesh extends Geometry {
    protected IntBuffer indexBuffer;

    public TriMesh() {
    }

    public TriMesh(String name) {
        super(name);
    }

    public TriMesh(String name, FloatBuffer vertices, FloatBuffer normals, FloatBuffer colors, TexCoords coords, IntBuffer indices) {
        super(name);
        reconstruct(vertices, normals, colors, coords, indices);
    }

    public void reconstruct(FloatBuffer vertices, FloatBuffer normals, FloatBuffer colors, TexCoords coords, IntBuffer indices) {
        reconstruct(vertices, normals, colors, coords);
        indexBuffer = indices;
    }

    /** Sets the mesh from arrays (used by the shapes). */
    protected void reconstruct(float[] vertices, float[] normals, float[] coords, int[] indices) {
        reconstruct(BufferUtils.createFloatBuffer(vertices), BufferUtils.createFloatBuffer(normals), null,
                new TexCoords(BufferUtils.createFloatBuffer(coords)), BufferUtils.createIntBuffer(indices));
    }

    public IntBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public void setIndexBuffer(IntBuffer indices) {
        indexBuffer = indices;
    }
}
