package it.beltevo.jupiter.script;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * A compilation unit whose source text is held in memory; the class name gives the file name the
 * compiler expects for a public class.
 */
public class MemJavaSourceFileObject extends SimpleJavaFileObject {

    public static MemJavaSourceFileObject newInstance(String className, String source) {
        return new MemJavaSourceFileObject(className, source);
    }
    private final String SOURCE;

    protected MemJavaSourceFileObject(String className, String source) {
        super(URI.create("string:///" + className + Kind.SOURCE.extension), Kind.SOURCE);
        SOURCE = source;
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        return SOURCE;
    }
}
