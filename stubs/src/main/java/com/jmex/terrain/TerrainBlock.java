// Stand-in of the jME 2.0 engine: the grid mesh of a terrain page (size x size vertices).
package com.jmex.terrain;

import com.jme.scene.TexCoords;
import com.jme.scene.TriMesh;
import com.jme.util.geom.BufferUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class TerrainBlock extends TriMesh {
    /**
     * Unlike jME's block, this one takes no height map or step scale, so its vertices and normals
     * stay zero until TerrainPage fills them.
     */
    TerrainBlock(String name, int size) {
        super(name, BufferUtils.createFloatBuffer(size * size * 3), BufferUtils.createFloatBuffer(size * size * 3), null,
                new TexCoords(texCoords(size)), indices(size));
    }

    private static FloatBuffer texCoords(int size) {
        FloatBuffer t = BufferUtils.createFloatBuffer(size * size * 2);
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                t.put(x / (size - 1f)).put(z / (size - 1f));
            }
        }
        t.rewind();
        return t;
    }

    private static IntBuffer indices(int size) {
        IntBuffer b = BufferUtils.createIntBuffer(6 * (size - 1) * (size - 1));
        for (int z = 0; z < size - 1; z++) {
            for (int x = 0; x < size - 1; x++) {
                int i = z * size + x;
                b.put(i).put(i + size).put(i + 1).put(i + 1).put(i + size).put(i + size + 1);
            }
        }
        b.rewind();
        return b;
    }
}
