// Stand-in of the jME 2.0 engine: a shader variable holding one int value.
package com.jme.util.shader.uniformtypes;

import com.jme.util.shader.ShaderVariable;

public class ShaderVariableInt extends ShaderVariable {
    public int value1;
}
