// Stand-in of the jME 2.0 engine: an AWT canvas painting a plain background, whose frame loop runs on the event thread.
package com.jmex.awt.lwjgl;

import com.jme.input.KeyInput;
import com.jme.input.MouseInput;
import com.jme.system.canvas.JMECanvas;
import com.jme.system.canvas.SimplePassCanvasImpl;
import com.jme.util.GameTaskQueueManager;

import java.awt.Canvas;
import java.awt.Color;
import javax.swing.Timer;

public class LWJGLCanvas extends Canvas implements JMECanvas {
    private transient SimplePassCanvasImpl implementor;
    private boolean updateInput, setUp;
    /** Started once the canvas is displayable; each tick is one frame. */
    private final transient Timer timer = new Timer(1000 / 60, e -> frame());

    public LWJGLCanvas(int width, int height) {
        setSize(width, height);
        setBackground(Color.DARK_GRAY);
    }

    public void setImplementor(SimplePassCanvasImpl implementor) {
        this.implementor = implementor;
    }

    public void setTargetRate(int framesPerSecond) {
        timer.setDelay(1000 / framesPerSecond);
    }

    public void setUpdateInput(boolean updateInput) {
        this.updateInput = updateInput;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    /** Setup once, then input, the update queue, update, the render queue and render. */
    private void frame() {
        if (implementor == null) {
            return;
        }
        if (!setUp) {
            setUp = true;
            implementor.doSetup();
        }
        if (updateInput) {
            KeyInput.get().update();
            MouseInput.get().update();
        }
        GameTaskQueueManager.getManager().execute(GameTaskQueueManager.UPDATE);
        implementor.doUpdate();
        implementor.doRender();
    }
}
