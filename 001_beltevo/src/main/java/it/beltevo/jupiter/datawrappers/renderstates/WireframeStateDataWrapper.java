package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.RenderState;
import com.jme.scene.state.WireframeState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A wrapper class for WireframeState objects.
 */
public class WireframeStateDataWrapper implements RenderStateDataWrapper{
    /**
     * Allocates a new, default WireframeStateDataWrapper object.
     */
    public static WireframeStateDataWrapper newInstance(){
        return new WireframeStateDataWrapper();
    }
    
    /**
     * Allocates a new WireframeStateDataWrapper object that represents the data from a given source WireframeState.
     * @param source the source WireframeState
     */
    public static WireframeStateDataWrapper newInstance(WireframeState source){
        return new WireframeStateDataWrapper(source);
    }
    
    private boolean enabled;
    private boolean antialiased;
    private float lineWidth;
    private WireframeState.Face face;
    
    /**
     * Allocates a new, default WireframeStateDataWrapper object.
     */
    protected WireframeStateDataWrapper(){
        // Defaults are disabled, not antialiased, a line width of 1 and the Front face.
        this.enabled = false;
        this.antialiased = false;
        this.lineWidth = 1f;
        this.face = WireframeState.Face.Front;
    }
    
    /**
     * Allocates a new WireframeStateDataWrapper object that represents the data from a given source WireframeState.
     * @param source the source WireframeState
     */
    protected WireframeStateDataWrapper(WireframeState source){
        // Copies the source's values at construction time. Later changes to the source are not
        // seen.
        this.enabled = source.isEnabled();
        this.antialiased = source.isAntialiased();
        this.lineWidth = source.getLineWidth();
        this.face = source.getFace();
    }
    
    /**
     * {@inheritDoc}
     */
    public RenderState.StateType getTargetStateType() {
        return RenderState.StateType.Wireframe;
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

    public boolean getAntialiased(){
        return antialiased;
    }

    public void setAntialiased(boolean antialiased){
        this.antialiased = antialiased;
    }

    public float getLineWidth(){
        return lineWidth;
    }

    public void setLineWidth(float lineWidth){
        this.lineWidth = lineWidth;
    }

    public WireframeState.Face getFace(){
        return face;
    }

    public void setFace(WireframeState.Face face){
        this.face = face;
    }

    /**
     * {@inheritDoc}
     */
    public void writeBinary(DataOutput out) throws IOException {
        // The record is 10 bytes: two one-byte booleans, a 4-byte float and the 4-byte ordinal of
        // face. readBinary depends on this exact order. Reordering the Face constants changes what
        // stored ordinals mean.
        out.writeBoolean(enabled);
        out.writeBoolean(antialiased);
        out.writeFloat(lineWidth);
        // face must not be null here, or ordinal() throws NullPointerException.
        out.writeInt(face.ordinal());
    }

    /**
     * {@inheritDoc}
     */
    public void readBinary(DataInput in) throws IOException {
        this.enabled = in.readBoolean();
        this.antialiased = in.readBoolean();
        this.lineWidth = in.readFloat();
        // An ordinal outside Face.values() throws ArrayIndexOutOfBoundsException.
        this.face = WireframeState.Face.values()[in.readInt()];
    }
}
