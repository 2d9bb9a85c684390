/*
 * Keeps whatever is written through openOutputStream in memory, while every other JavaFileObject
 * call goes to the wrapped object; getClassFileData returns a copy of those bytes.
 */
package it.beltevo.jupiter.script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.tools.ForwardingJavaFileObject;
import javax.tools.JavaFileObject;

public class MemJavaClassFileObject extends ForwardingJavaFileObject<JavaFileObject> {

    public static MemJavaClassFileObject newInstance(JavaFileObject parent) {
        return new MemJavaClassFileObject(parent);
    }
    private final ByteArrayOutputStream OUTPUT_STREAM;

    protected MemJavaClassFileObject(JavaFileObject parent) {
        super(parent);
        OUTPUT_STREAM = new ByteArrayOutputStream();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        // The same buffer is returned each time, so repeated opens append.
        return OUTPUT_STREAM;
    }

    public byte[] getClassFileData() {
        return OUTPUT_STREAM.toByteArray();
    }
}
