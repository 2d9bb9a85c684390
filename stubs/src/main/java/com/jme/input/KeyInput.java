// Stand-in of the jME 2.0 engine: the keyboard; queued key events reach the listeners in update().
package com.jme.input;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class KeyInput {
    // Key codes are the AWT virtual key codes.
    public static final int KEY_A = KeyEvent.VK_A, KEY_D = KeyEvent.VK_D, KEY_S = KeyEvent.VK_S, KEY_W = KeyEvent.VK_W;
    /**
     * These key codes are AWT virtual key codes. jME's KeyInput uses LWJGL keyboard codes (its
     * KEY_A is 0x1E), so numeric codes from the real engine do not match these.
     */
    public static final int KEY_UP = KeyEvent.VK_UP, KEY_DOWN = KeyEvent.VK_DOWN, KEY_LEFT = KeyEvent.VK_LEFT, KEY_RIGHT = KeyEvent.VK_RIGHT;
    public static final int KEY_PGUP = KeyEvent.VK_PAGE_UP, KEY_PGDN = KeyEvent.VK_PAGE_DOWN, KEY_F1 = KeyEvent.VK_F1, KEY_F2 = KeyEvent.VK_F2;
    private static String provider = "com.jmex.awt.input.AWTKeyInput";
    private static KeyInput instance;
    private final List<KeyInputListener> listeners = new CopyOnWriteArrayList<KeyInputListener>();
    protected final Queue<Consumer<KeyInputListener>> events = new ConcurrentLinkedQueue<Consumer<KeyInputListener>>();

    /** Names the KeyInput class that get() makes. */
    public static void setProvider(String className) {
        provider = className;
    }

    public static synchronized KeyInput get() {
        if (instance == null) {
            try {
                instance = (KeyInput) Class.forName(provider).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public void addListener(KeyInputListener l) {
        listeners.add(l);
    }

    public void removeListener(KeyInputListener l) {
        listeners.remove(l);
    }

    public void update() {
        for (Consumer<KeyInputListener> e = events.poll(); e != null; e = events.poll()) {
            listeners.forEach(e);
        }
    }
}
