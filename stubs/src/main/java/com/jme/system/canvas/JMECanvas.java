// Stand-in of the jME 2.0 engine: a canvas that runs an implementor's setup, update and render.
package com.jme.system.canvas;

public interface JMECanvas {
    void setImplementor(SimplePassCanvasImpl implementor);

    void setTargetRate(int framesPerSecond);

    void setUpdateInput(boolean updateInput);
}
