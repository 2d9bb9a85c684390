/*
 * Defines a class from its byte array only when asked for exactly the name ID; other names go to
 * ClassLoader's default findClass, which throws ClassNotFoundException.
 */
package it.beltevo.jupiter.script;

public class BinaryClassLoader extends ClassLoader {

    private final String ID;
    private final byte[] DATA;

    public BinaryClassLoader(String id, byte[] data) {
        ID = id;
        DATA = data;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (ID.equals(name)) {
            return defineClass(ID, DATA, 0, DATA.length);
        }
        else {
            return super.findClass(name);
        }
    }
}
