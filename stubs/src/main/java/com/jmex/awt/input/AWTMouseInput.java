// Stand-in of the jME 2.0 engine: mouse input from the AWT mouse events of a canvas.
package com.jmex.awt.input;

import com.jme.input.MouseInput;

import java.awt.Canvas;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class AWTMouseInput extends MouseInput {
    private boolean dragOnly;
    private int lastX, lastY;

    /** Listens to the canvas; with dragOnly, moves are reported only while a button is down. */
    public static void setup(Canvas canvas, boolean dragOnly) {
        AWTMouseInput input = (AWTMouseInput) get();
        input.dragOnly = dragOnly;
        MouseAdapter adapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                input.button(e, true);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                input.button(e, false);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                if (!input.dragOnly) {
                    input.move(e);
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                input.move(e);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                int delta = e.getUnitsToScroll() * 40, x = e.getX(), y = e.getY();
                input.events.add(l -> l.onWheel(delta, x, y));
            }
        };
        canvas.addMouseListener(adapter);
        canvas.addMouseMotionListener(adapter);
        canvas.addMouseWheelListener(adapter);
    }

    private void button(MouseEvent e, boolean pressed) {
        int b = e.getButton() == MouseEvent.BUTTON1 ? 0 : e.getButton() == MouseEvent.BUTTON3 ? 1 : 2, x = e.getX(), y = e.getY();
        events.add(l -> l.onButton(b, pressed, x, y));
    }

    private void move(MouseEvent e) {
        int x = e.getX(), y = e.getY(), dx = x - lastX, dy = lastY - y;
        lastX = x;
        lastY = y;
        events.add(l -> l.onMove(dx, dy, x, y));
    }
}
