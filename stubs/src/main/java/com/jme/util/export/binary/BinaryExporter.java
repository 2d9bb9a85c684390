// Stand-in of the jME 2.0 engine: writes a graph by Java serialization, nio buffers and plain Savables replaced by copies.
package com.jme.util.export.binary;

import com.jme.util.export.JMEExporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.util.HashMap;

public class BinaryExporter implements JMEExporter {
    private final HashMap<String, Object> capsule = new HashMap<String, Object>();

    public static BinaryExporter getInstance() {
        return new BinaryExporter();
    }

    public OutputCapsule getCapsule(Savable object) {
        return (value, name, defVal) -> capsule.put(name, value);
    }

    public void save(Savable object, OutputStream f) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(f) {
            {
                enableReplaceObject(true);
            }

            @Override
            protected Object replaceObject(Object obj) throws IOException {
                if (obj instanceof Buffer) {
                    return new BinaryImporter.BufferCopy((Buffer) obj);
                }
                // A Savable that is also Serializable goes out by Java serialization and its
                // write(JMEExporter) is never called, unlike jME's exporter, which writes every
                // Savable through its capsule.
                if (obj instanceof Serializable || !(obj instanceof Savable)) {
                    return obj;
                }
                BinaryExporter e = new BinaryExporter();
                ((Savable) obj).write(e);
                return new BinaryImporter.SavableCopy(((Savable) obj).getClassTag().getName(), e.capsule);
            }
        };
        out.writeObject(object);
        out.flush();
    }
}
