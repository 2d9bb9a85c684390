// Stand-in of the jME 2.0 engine: receives mouse events from MouseInput.update().
package com.jme.input;

public interface MouseInputListener {
    /** button: 0 left, 1 right, 2 middle; x, y in component pixels from the top left. */
    void onButton(int button, boolean pressed, int x, int y);

    void onWheel(int wheelDelta, int x, int y);

    /** yDelta is positive when the mouse moves up. */
    void onMove(int xDelta, int yDelta, int newX, int newY);
}
