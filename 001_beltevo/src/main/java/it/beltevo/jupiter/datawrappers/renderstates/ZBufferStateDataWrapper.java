package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.RenderState;
import com.jme.scene.state.ZBufferState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A wrapper class for ZBufferState objects.
 */
public class ZBufferStateDataWrapper implements RenderStateDataWrapper{
    /**
     * Allocates a new, default ZBufferStateDataWrapper object.
     */
    public static ZBufferStateDataWrapper newInstance(){
        return new ZBufferStateDataWrapper();
    }
    
    /**
     * Allocates a new ZBufferStateDataWrapper object that represents the data from a given source ZBufferState.
     * @param sourceState the source ZBufferState
     */
    public static ZBufferStateDataWrapper newInstance(ZBufferState sourceState){
        return new ZBufferStateDataWrapper(sourceState);
    }
    
    private boolean enabled;
    private boolean writable;
    private ZBufferState.TestFunction function;
    
    /**
     * Allocates a new, default ZBufferStateDataWrapper object.
     */
    protected ZBufferStateDataWrapper(){
        // Defaults are disabled, not writable and test function Never.
        this.enabled = false;
        this.writable = false;
        this.function = ZBufferState.TestFunction.Never;
    }
    
    /**
     * Allocates a new ZBufferStateDataWrapper object that represents the data from a given source ZBufferState.
     * @param source the source ZBufferState
     */
    protected ZBufferStateDataWrapper(ZBufferState source){
        // Copies the source's values at construction time. Later changes to the source are not
        // seen.
        this.enabled = source.isEnabled();
        this.writable = source.isWritable();
        this.function = source.getFunction();
    }

    /**
     * {@inheritDoc}
     */
    public RenderState.StateType getTargetStateType() {
        return RenderState.StateType.ZBuffer;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getEnabled(){
        return enabled;
    }

    /**
     * {@inheritDoc}
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public boolean getWritable(){
        return writable;
    }

    public void setWritable(boolean writable){
        this.writable = writable;
    }

    public ZBufferState.TestFunction getFunction(){
        return function;
    }

    public void setFunction(ZBufferState.TestFunction function){
        this.function = function;
    }

    /**
     * {@inheritDoc}
     */
    public void writeBinary(DataOutput out) throws IOException {
        // The record is 6 bytes: two one-byte booleans, then the 4-byte ordinal of function.
        // readBinary reads in the same order. Stored ordinals depend on the order of the
        // TestFunction constants.
        out.writeBoolean(enabled);
        out.writeBoolean(writable);
        // function must not be null here, or ordinal() throws NullPointerException.
        out.writeInt(function.ordinal());
    }

    /**
     * {@inheritDoc}
     */
    public void readBinary(DataInput in) throws IOException {
        this.enabled = in.readBoolean();
        this.writable = in.readBoolean();
        // An ordinal outside TestFunction.values() throws ArrayIndexOutOfBoundsException.
        this.function = ZBufferState.TestFunction.values()[in.readInt()];
    }
}
