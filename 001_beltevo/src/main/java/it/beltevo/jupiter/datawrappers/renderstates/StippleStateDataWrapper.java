package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.RenderState;
import com.jme.scene.state.StippleState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

/**
 * A wrapper class for StippleState objects.
 */
public class StippleStateDataWrapper implements RenderStateDataWrapper{
    private boolean enabled;
    /**
     * A fixed 1024-byte buffer owned by this wrapper. Callers only ever receive copies of it.
     */
    private transient ByteBuffer stippleMask;
    
    /**
     * Allocates a new, default StippleStateDataWrapper object.
     */
    public static StippleStateDataWrapper newInstance(){
        return new StippleStateDataWrapper();
    }
    
    /**
     * Allocates a new StippleStateDataWrapper object that represents the data from a given source StippleState.
     * @param source the source StippleState
     */
    public static StippleStateDataWrapper newInstance(StippleState source){
        return new StippleStateDataWrapper(source);
    }
    
    /**
     * Allocates a new, default StippleStateDataWrapper object.
     */
    protected StippleStateDataWrapper(){
        this.enabled = false;
        // allocate zero-fills, so every byte of the default mask is 0.
        this.stippleMask = ByteBuffer.allocate(1024);
    }
    
    /**
     * Allocates a new StippleStateDataWrapper object that represents the data from a given source StippleState.
     * @param source the source StippleState
     */
    protected StippleStateDataWrapper(StippleState source){
        this.enabled = source.isEnabled();
        this.stippleMask = ByteBuffer.allocate(1024);
        
        // Copies the source from its start up to its limit. More than 1024 bytes throws
        // BufferOverflowException. Afterwards the source is left at position 0, not at the
        // position it had before.
        ByteBuffer sourceMask = source.getStippleMask();
        sourceMask.rewind();
        stippleMask.put(sourceMask);
        sourceMask.rewind();
        stippleMask.rewind();
    }

    /**
     * {@inheritDoc}
     */
    public RenderState.StateType getTargetStateType() {
        return RenderState.StateType.Stipple;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * {@inheritDoc}
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns a copy of the stipple mask.
     */
    public ByteBuffer getStippleMask(){
        // Builds a fresh buffer on each call, so edits to the returned mask never reach this
        // wrapper.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        stippleMask.rewind();
        buffer.put(stippleMask);
        buffer.rewind();
        stippleMask.rewind();
        
        return buffer;
    }

    /**
     * Copies the content of the given buffer into the stipple mask.
     */
    public void setStippleMask(ByteBuffer s){
        // Overwrites from byte 0 only as many bytes as s holds up to its limit. If s has fewer
        // than 1024, the remaining bytes keep their previous content. More than 1024 throws
        // BufferOverflowException. s ends at position 0.
        this.stippleMask.rewind();
        s.rewind();
        this.stippleMask.put(s);
        s.rewind();
        this.stippleMask.rewind();
    }

    /**
     * {@inheritDoc}
     */
    public void writeBinary(DataOutput out) throws IOException {
        out.writeBoolean(enabled);
        out.write(stippleMask.array());
    }

    /**
     * {@inheritDoc}
     */
    public void readBinary(DataInput in) throws IOException {
        enabled = in.readBoolean();
        in.readFully(stippleMask.array());
    }

    /**
     * A ByteBuffer cannot be serialised, so drag and drop carries the binary form instead.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        writeBinary(out);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        stippleMask = ByteBuffer.allocate(1024);
        readBinary(in);
    }
}
