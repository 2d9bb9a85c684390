// Stand-in of the jME 2.0 engine: the one display; it holds the renderer, projects through its camera and makes canvases.
package com.jme.system;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.system.canvas.CanvasConstructor;
import com.jme.system.canvas.JMECanvas;

import java.util.HashMap;

public class DisplaySystem {
    private static final DisplaySystem SYSTEM = new DisplaySystem();
    private final Renderer renderer = new Renderer();
    private final HashMap<String, Class<? extends CanvasConstructor>> constructors = new HashMap<String, Class<? extends CanvasConstructor>>();

    public static DisplaySystem getDisplaySystem() {
        return SYSTEM;
    }

    /**
     * Ignores the key and gives the one shared instance, unlike jME, which picks one per renderer.
     */
    public static DisplaySystem getDisplaySystem(String key) {
        return SYSTEM;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public Vector3f getWorldCoordinates(Vector2f screen, float z) {
        return renderer.getCamera().getWorldCoordinates(screen, z);
    }

    public Vector3f getScreenCoordinates(Vector3f world) {
        return renderer.getCamera().getScreenCoordinates(world);
    }

    /**
     * An empty body here; jME keeps this count for the display it creates.
     */
    public void setMinStencilBits(int bits) {
    }

    public void registerCanvasConstructor(String type, Class<? extends CanvasConstructor> constructor) {
        constructors.put(type, constructor);
    }

    /** Makes a canvas with the constructor registered for "AWT". */
    public JMECanvas createCanvas(int width, int height) {
        try {
            return constructors.get("AWT").getDeclaredConstructor().newInstance().makeCanvas(width, height);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
    }
}
