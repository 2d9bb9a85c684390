// Stand-in of the jME 2.0 engine: a width x height rectangle in the XY plane, centred, facing +Z.
package com.jme.scene.shape;

import com.jme.scene.TriMesh;

public class Quad extends TriMesh {
    public Quad(String name, float width, float height) {
        super(name);
        float x = width / 2, y = height / 2;
        reconstruct(new float[] {-x, y, 0, -x, -y, 0, x, -y, 0, x, y, 0}, new float[] {0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1},
                new float[] {0, 1, 0, 0, 1, 0, 1, 1}, new int[] {0, 1, 2, 0, 2, 3});
    }
}
