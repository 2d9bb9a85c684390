/*
 * Requests that a render state of a given type be applied to a target element: slot 0 holds the
 * type, 1 the new data and 2 the target id. The handler stores the previous state with
 * setOldRenderState, and call() passes that old state to call(RenderStateDataWrapper).
 */
package it.beltevo.jupiter.comm;

import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to add a render state to an element's spatial node
 *
 * 
 * 
 */
public abstract class SetElementRenderState extends Callback {

    public SetElementRenderState(Object sender, String targetId, RenderState.StateType stateType, RenderStateDataWrapper wrapper) {
        super(sender);
        set(0, stateType);
        set(1, wrapper);
        set(2, targetId);
    }

    public String getTargetId() {
        return (String) get(2);
    }

    public RenderState.StateType getStateType() {
        return (RenderState.StateType) get(0);
    }

    public RenderStateDataWrapper getRenderStateDataWrapper() {
        return (RenderStateDataWrapper) get(1);
    }

    public void setOldRenderState(RenderStateDataWrapper data) {
        set(3, data);
    }

    @Override
    public void call() {
        // Hands over slot 3, the old state, not the new wrapper in slot 1.
        call((RenderStateDataWrapper) get(3));
    }

    public abstract void call(RenderStateDataWrapper wrapper);
}
