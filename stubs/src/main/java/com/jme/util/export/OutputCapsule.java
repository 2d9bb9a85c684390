// Stand-in of the jME 2.0 engine: the named values a Savable writes.
package com.jme.util.export;

import java.io.IOException;

public interface OutputCapsule {
    void write(byte[] value, String name, byte[] defVal) throws IOException;
}
