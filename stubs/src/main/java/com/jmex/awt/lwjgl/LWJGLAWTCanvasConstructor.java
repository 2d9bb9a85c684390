// Stand-in of the jME 2.0 engine: makes the AWT canvas.
package com.jmex.awt.lwjgl;

import com.jme.system.canvas.CanvasConstructor;
import com.jme.system.canvas.JMECanvas;

public class LWJGLAWTCanvasConstructor implements CanvasConstructor {
    public JMECanvas makeCanvas(int width, int height) {
        return new LWJGLCanvas(width, height);
    }
}
