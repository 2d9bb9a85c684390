/*
 * Holds a ShadeState's enabled flag and shade mode, either copied from a state or defaulted to
 * disabled and smooth, and stores them as a boolean followed by the mode's ordinal as an int.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.RenderState;
import com.jme.scene.state.ShadeState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ShadeStateDataWrapper implements RenderStateDataWrapper {

    private boolean enabled;
    private ShadeState.ShadeMode shadeMode;

    /**
     * Equivalent to calling protected constructor, but always return a new instance
     * @return a new ShadeStateDataWrapper
     */
    public static ShadeStateDataWrapper newInstance() {
        return new ShadeStateDataWrapper();
    }
    
    public static ShadeStateDataWrapper newInstance(ShadeState source){
        return new ShadeStateDataWrapper(source);
    }
    
    
    
    protected ShadeStateDataWrapper(){
        enabled = false;
        shadeMode = ShadeState.ShadeMode.Smooth;
    }

    public ShadeStateDataWrapper(ShadeState source) {
        this.enabled = source.isEnabled();
        this.shadeMode = source.getShadeMode();
    }

    public RenderState.StateType getTargetStateType() {
        return RenderState.StateType.Shade;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ShadeState.ShadeMode getShadeMode() {
        return shadeMode;
    }

    public void setShadeMode(ShadeState.ShadeMode shadeMode) {
        this.shadeMode = shadeMode;
    }

    /**
     * The record is five bytes: one for the flag and four for the ordinal. Reordering the
     * ShadeMode constants changes what stored ordinals mean.
     */
    public void writeBinary(DataOutput out) throws IOException {
        out.writeBoolean(enabled);
        out.writeInt(shadeMode.ordinal());
    }

    public void readBinary(DataInput in) throws IOException {
        this.enabled = in.readBoolean();
        // An ordinal outside ShadeMode.values() throws an ArrayIndexOutOfBoundsException, and the
        // enabled flag has already been overwritten by then.
        this.shadeMode = ShadeState.ShadeMode.values()[in.readInt()];
    }
}
