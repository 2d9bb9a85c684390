// Stand-in of the jME 2.0 engine: a node drawn once per pass, each pass with its own states.
package com.jme.scene;

import java.util.ArrayList;

public class PassNode extends Node {
    private final ArrayList<PassNodeState> passes = new ArrayList<PassNodeState>();

    public PassNode(String name) {
        super(name);
    }

    public void addPass(PassNodeState pass) {
        passes.add(pass);
    }

    public void removePass(PassNodeState pass) {
        passes.remove(pass);
    }

    public PassNodeState getPass(int i) {
        return passes.get(i);
    }

    public int nrPasses() {
        return passes.size();
    }

    public void clearAll() {
        passes.clear();
    }
}
