// Stand-in of the jME 2.0 engine: the canvas implementor with a camera, a root node and a pass manager, and simple* hooks.
package com.jme.system.canvas;

import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.pass.BasicPassManager;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;

// Subclasses call their enclosing class's setupEngine(), update(float), getFxNode(), getChildren(Node) and
// getRenderer() unqualified, so no member here may have those names; fields other than tpf stay private.
public class SimplePassCanvasImpl {
    protected float tpf;
    private int width, height;
    private Camera cam;
    private Node rootNode;
    private BasicPassManager manager;
    private long lastFrame;

    public SimplePassCanvasImpl(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void doSetup() {
        cam = new Camera(width, height);
        cam.setLocation(new Vector3f(0, 0, 25));
        DisplaySystem.getDisplaySystem().getRenderer().setCamera(cam);
        rootNode = new Node("rootNode");
        manager = new BasicPassManager();
        lastFrame = System.nanoTime();
        simpleSetup();
    }

    public void doUpdate() {
        long now = System.nanoTime();
        tpf = (now - lastFrame) / 1e9f;
        lastFrame = now;
        simpleUpdate();
        manager.updatePasses(tpf);
        rootNode.updateGeometricState(tpf, true);
    }

    public void doRender() {
        manager.renderPasses(DisplaySystem.getDisplaySystem().getRenderer());
        simpleRender();
    }

    public void simpleSetup() {
    }

    public void simpleUpdate() {
    }

    public void simpleRender() {
    }

    public Node getRootNode() {
        return rootNode;
    }

    public Camera getCamera() {
        return cam;
    }

    public BasicPassManager getManager() {
        return manager;
    }

    public void resizeCanvas(int width, int height) {
        this.width = width;
        this.height = height;
        if (cam != null) {
            cam.resize(width, height);
        }
    }
}
