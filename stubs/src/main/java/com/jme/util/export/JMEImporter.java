// Stand-in of the jME 2.0 engine: reads Savables back from a stream.
package com.jme.util.export;

import java.io.IOException;
import java.io.InputStream;

public interface JMEImporter {
    Savable load(InputStream f) throws IOException;

    InputCapsule getCapsule(Savable id);
}
