// Stand-in of the jME 2.0 engine: writes Savables to a stream.
package com.jme.util.export;

import java.io.IOException;
import java.io.OutputStream;

public interface JMEExporter {
    void save(Savable object, OutputStream f) throws IOException;

    OutputCapsule getCapsule(Savable object);
}
