// Stand-in of the jME 2.0 engine: a node that would face the camera (alignment kept only).
package com.jme.scene;

public class BillboardNode extends Node {
    private int alignment;

    public BillboardNode(String name) {
        super(name);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}
