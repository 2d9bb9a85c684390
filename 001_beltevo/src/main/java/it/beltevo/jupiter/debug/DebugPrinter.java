package it.beltevo.jupiter.debug;

/**
 * Debug output: one line per message, prefixed by its source, on the standard error stream.
 */
public class DebugPrinter {

    public static void print(Object source, Object message) {
        System.err.println("[" + source + "] " + message);
    }

    public static void stackPrint(String message) {
        new Throwable(message).printStackTrace();
    }
}
