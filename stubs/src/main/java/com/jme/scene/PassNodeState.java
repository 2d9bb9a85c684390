// Stand-in of the jME 2.0 engine: the render states of one pass of a PassNode.
package com.jme.scene;

import com.jme.scene.state.RenderState;

import java.io.Serializable;

public class PassNodeState implements Serializable {
    private final RenderState[] states = new RenderState[RenderState.StateType.values().length];

    public void setPassState(RenderState state) {
        states[state.getStateType().ordinal()] = state;
    }

    public RenderState getPassState(RenderState.StateType type) {
        return states[type.ordinal()];
    }
}
