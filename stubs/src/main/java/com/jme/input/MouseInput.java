// Stand-in of the jME 2.0 engine: the mouse; queued mouse events reach the listeners in update().
package com.jme.input;

import com.jmex.awt.input.AWTMouseInput;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class MouseInput {
    private static MouseInput instance;
    private final List<MouseInputListener> listeners = new CopyOnWriteArrayList<MouseInputListener>();
    protected final Queue<Consumer<MouseInputListener>> events = new ConcurrentLinkedQueue<Consumer<MouseInputListener>>();

    /**
     * This always makes an AWTMouseInput. jME's MouseInput instead builds the class named by its
     * provider setting.
     */
    public static synchronized MouseInput get() {
        if (instance == null) {
            instance = new AWTMouseInput();
        }
        return instance;
    }

    public void addListener(MouseInputListener l) {
        listeners.add(l);
    }

    public void removeListener(MouseInputListener l) {
        listeners.remove(l);
    }

    public void update() {
        for (Consumer<MouseInputListener> e = events.poll(); e != null; e = events.poll()) {
            listeners.forEach(e);
        }
    }
}
