// Stand-in of the jME 2.0 engine: makes the canvas of a display.
package com.jme.system.canvas;

public interface CanvasConstructor {
    JMECanvas makeCanvas(int width, int height);
}
