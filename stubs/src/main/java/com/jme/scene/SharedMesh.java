// Stand-in of the jME 2.0 engine: a mesh with its own transform and states that shares another mesh's buffers.
package com.jme.scene;

public class SharedMesh extends TriMesh {
    public SharedMesh(TriMesh target) {
        super(target.getName(), target.vertBuf, target.normBuf, target.colorBuf, null, target.indexBuffer);
        texBuf = target.texBuf;
        if (target.bound != null) {
            setModelBound(target.bound.clone());
        }
    }
}
