// Stand-in of the jME 2.0 engine: the named values a Savable reads back.
package com.jme.util.export;

import java.io.IOException;

public interface InputCapsule {
    byte[] readByteArray(String name, byte[] defVal) throws IOException;
}
