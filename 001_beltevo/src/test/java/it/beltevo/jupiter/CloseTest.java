package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Closing the main window stops the modules, closes the stores and ends the process by itself. */
public class CloseTest {

    @Test
    public void closingTheFrameEndsTheProcess() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), CloseTest.class.getName()).inheritIO().start();
        try {
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the process is still running");
            assertEquals(0, p.exitValue());
        } finally {
            p.destroyForcibly();
        }
    }

    /** The child process: starts the program and closes its frame as the close button does. */
    public static void main(String[] args) throws Exception {
        Jupiter.start();
        Jupiter.edt(() -> Jupiter.frame().dispatchEvent(new WindowEvent(Jupiter.frame(), WindowEvent.WINDOW_CLOSING)));
    }
}
