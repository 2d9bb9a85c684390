// Stand-in of the jME 2.0 engine: keyboard input from the AWT key events of the component it listens to.
package com.jmex.awt.input;

import com.jme.input.KeyInput;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AWTKeyInput extends KeyInput implements KeyListener {
    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        queue(e, true);
    }

    public void keyReleased(KeyEvent e) {
        queue(e, false);
    }

    private void queue(KeyEvent e, boolean pressed) {
        char c = e.getKeyChar();
        int code = e.getKeyCode();
        events.add(l -> l.onKey(c, code, pressed));
    }
}
