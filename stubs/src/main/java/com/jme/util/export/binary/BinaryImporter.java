// Stand-in of the jME 2.0 engine: reads what BinaryExporter wrote, turning the copies back into buffers and Savables.
package com.jme.util.export.binary;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

public class BinaryImporter implements JMEImporter {
    private HashMap<String, Object> capsule;

    public static BinaryImporter getInstance() {
        return new BinaryImporter();
    }

    /**
     * The id is ignored, and the capsule is whatever toSavable set on this importer (null for one
     * from getInstance), while jME's importer looks up the capsule recorded for that object.
     */
    public InputCapsule getCapsule(Savable id) {
        return (name, defVal) -> (byte[]) capsule.getOrDefault(name, defVal);
    }

    public Savable load(byte[] data) throws IOException {
        return load(new ByteArrayInputStream(data));
    }

    public Savable load(InputStream f) throws IOException {
        ObjectInputStream in = new ObjectInputStream(f) {
            {
                enableResolveObject(true);
            }

            @Override
            protected Object resolveObject(Object obj) throws IOException {
                return obj instanceof BufferCopy ? ((BufferCopy) obj).toBuffer()
                        : obj instanceof SavableCopy ? ((SavableCopy) obj).toSavable() : obj;
            }
        };
        try {
            // Only streams written by this stub's BinaryExporter can be read, since jME's binary
            // format is its own and not Java serialization.
            return (Savable) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** Contents, position and limit of a nio buffer; read back as a direct buffer in native order. */
    static class BufferCopy implements Serializable {
        private final Object data;
        private final int position, limit;

        BufferCopy(Buffer b) {
            position = b.position();
            limit = b.limit();
            int n = b.capacity();
            if (b instanceof FloatBuffer) {
                ((FloatBuffer) b).duplicate().clear().get((float[]) (data = new float[n]));
            } else if (b instanceof IntBuffer) {
                ((IntBuffer) b).duplicate().clear().get((int[]) (data = new int[n]));
            } else if (b instanceof ShortBuffer) {
                ((ShortBuffer) b).duplicate().clear().get((short[]) (data = new short[n]));
            } else {
                ((ByteBuffer) b).duplicate().clear().get((byte[]) (data = new byte[n]));
            }
        }

        Buffer toBuffer() {
            int n = Array.getLength(data);
            ByteBuffer bytes = ByteBuffer.allocateDirect(n * (data instanceof byte[] ? 1 : data instanceof short[] ? 2 : 4))
                    .order(ByteOrder.nativeOrder());
            Buffer b = data instanceof float[] ? bytes.asFloatBuffer().put((float[]) data)
                    : data instanceof int[] ? bytes.asIntBuffer().put((int[]) data)
                    : data instanceof short[] ? bytes.asShortBuffer().put((short[]) data) : bytes.put((byte[]) data);
            return b.limit(limit).position(position);
        }
    }

    /** A Savable that is not Serializable: its class name and what its write(JMEExporter) put in the capsule. */
    static class SavableCopy implements Serializable {
        private final String type;
        private final HashMap<String, Object> capsule;

        SavableCopy(String type, HashMap<String, Object> capsule) {
            this.type = type;
            this.capsule = capsule;
        }

        Savable toSavable() throws IOException {
            try {
                Savable s = (Savable) Class.forName(type).getConstructor().newInstance();
                BinaryImporter im = new BinaryImporter();
                im.capsule = capsule;
                s.read(im);
                return s;
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }
}
