package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.RenderState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Placeholder for a state type that carries no data; only the type is kept.
 */
public class NullStateDataWrapper implements RenderStateDataWrapper {

    private RenderState.StateType stateType;

    /**
     * Equivalent to calling protected constructor, but <strong>always</strong> return a new instance
     * @param t the state type
     * @return a new NullStateDataWrapper holding the requested type
     */
    public static NullStateDataWrapper newInstance(RenderState.StateType t){
        return new NullStateDataWrapper(t);
    }

    protected NullStateDataWrapper(RenderState.StateType stateType) {
        this.stateType = stateType;
    }

    public RenderState.StateType getTargetStateType() {
        return stateType;
    }

    public void writeBinary(DataOutput out) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void readBinary(DataInput in) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
