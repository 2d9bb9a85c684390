// Stand-in of the jME 2.0 engine: base of the render states, a value holder with an enabled flag.
package com.jme.scene.state;

import java.io.Serializable;

public abstract class RenderState implements Serializable {

    public enum StateType { Blend, Clip, ColorMask, Cull, Fog, FragmentProgram, GLSLShaderObjects, Light,
        Material, Shade, Stencil, Stipple, Texture, VertexProgram, Wireframe, ZBuffer }

    private boolean enabled = true;

    public abstract StateType getStateType();

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
