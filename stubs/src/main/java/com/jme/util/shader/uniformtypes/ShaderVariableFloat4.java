// Stand-in of the jME 2.0 engine: a shader variable holding 4 float values.
package com.jme.util.shader.uniformtypes;

import com.jme.util.shader.ShaderVariable;

public class ShaderVariableFloat4 extends ShaderVariable {
    public float value1, value2, value3, value4;
}
