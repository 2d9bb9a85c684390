// Stand-in of the jME 2.0 engine: a shader variable holding one float value.
package com.jme.util.shader.uniformtypes;

import com.jme.util.shader.ShaderVariable;

public class ShaderVariableFloat extends ShaderVariable {
    public float value1;
}
