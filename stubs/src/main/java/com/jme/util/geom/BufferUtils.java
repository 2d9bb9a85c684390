// Stand-in of the jME 2.0 engine: makes filled (heap) nio buffers, positioned at 0.
package com.jme.util.geom;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class BufferUtils {
    private BufferUtils() {
    }

    /**
     * jME's BufferUtils makes direct buffers in native byte order for OpenGL; every buffer this
     * stub makes is a heap buffer.
     */
    public static ByteBuffer createByteBuffer(int size) {
        return ByteBuffer.allocate(size);
    }

    public static FloatBuffer createFloatBuffer(int size) {
        return FloatBuffer.allocate(size);
    }

    public static FloatBuffer createFloatBuffer(float[] data) {
        return FloatBuffer.allocate(data.length).put(data).flip();
    }

    public static FloatBuffer createFloatBuffer(Vector3f[] data) {
        FloatBuffer b = FloatBuffer.allocate(data.length * 3);
        for (Vector3f v : data) {
            b.put(v.x).put(v.y).put(v.z);
        }
        return b.flip();
    }

    public static FloatBuffer createFloatBuffer(Vector2f[] data) {
        FloatBuffer b = FloatBuffer.allocate(data.length * 2);
        for (Vector2f v : data) {
            b.put(v.x).put(v.y);
        }
        return b.flip();
    }

    public static IntBuffer createIntBuffer(int size) {
        return IntBuffer.allocate(size);
    }

    public static IntBuffer createIntBuffer(int[] data) {
        return IntBuffer.allocate(data.length).put(data).flip();
    }
}
