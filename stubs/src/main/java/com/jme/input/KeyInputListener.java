// Stand-in of the jME 2.0 engine: receives key events from KeyInput.update().
package com.jme.input;

public interface KeyInputListener {
    void onKey(char character, int keyCode, boolean pressed);
}
