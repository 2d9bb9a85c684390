// Stand-in of the jME 2.0 engine: an object that writes itself into and reads itself from a capsule.
package com.jme.util.export;

import java.io.IOException;

public interface Savable {
    void write(JMEExporter e) throws IOException;

    void read(JMEImporter e) throws IOException;

    Class<?> getClassTag();
}
