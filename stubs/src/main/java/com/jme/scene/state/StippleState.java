// Stand-in of the jME 2.0 engine: polygon stipple mask (32x32 bits), kept and returned.
package com.jme.scene.state;

import java.nio.ByteBuffer;

public class StippleState extends RenderState {

    private ByteBuffer stippleMask = ByteBuffer.allocate(128);

    public StateType getStateType() { return StateType.Stipple; }

    public ByteBuffer getStippleMask() { return stippleMask; }
    public void setStippleMask(ByteBuffer mask) { stippleMask = mask; }
}
