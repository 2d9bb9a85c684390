// Stand-in of the jME 2.0 engine: a shader variable holding 2 float values.
package com.jme.util.shader.uniformtypes;

import com.jme.util.shader.ShaderVariable;

public class ShaderVariableFloat2 extends ShaderVariable {
    public float value1, value2;
}
