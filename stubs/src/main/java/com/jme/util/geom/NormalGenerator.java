// Stand-in of the jME 2.0 engine: smooth vertex normals from a mesh's triangles (no crease splitting).
package com.jme.util.geom;

import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class NormalGenerator {
    /** Each vertex gets the normalized sum of its triangles' area-weighted normals. */
    public void generateNormals(TriMesh mesh, float creaseAngle) {
        // creaseAngle is never read, whereas jME's generator splits vertices along edges sharper
        // than that angle, so its mesh can gain vertices.
        FloatBuffer v = mesh.getVertexBuffer();
        IntBuffer index = mesh.getIndexBuffer();
        float[] n = new float[v.limit()];
        Vector3f[] p = {new Vector3f(), new Vector3f(), new Vector3f()};
        for (int i = 0; i + 2 < index.limit(); i += 3) {
            for (int k = 0; k < 3; k++) {
                int j = index.get(i + k) * 3;
                p[k].set(v.get(j), v.get(j + 1), v.get(j + 2));
            }
            Vector3f f = p[1].subtract(p[0]).cross(p[2].subtract(p[0]));
            for (int k = 0; k < 3; k++) {
                int j = index.get(i + k) * 3;
                n[j] += f.x;
                n[j + 1] += f.y;
                n[j + 2] += f.z;
            }
        }
        for (int j = 0; j + 2 < n.length; j += 3) {
            Vector3f f = new Vector3f(n[j], n[j + 1], n[j + 2]).normalizeLocal();
            n[j] = f.x;
            n[j + 1] = f.y;
            n[j + 2] = f.z;
        }
        mesh.setNormalBuffer(BufferUtils.createFloatBuffer(n));
    }
}
