// Stand-in of the jME 2.0 engine: GLSL shader sources and uniforms, kept and returned (nothing is compiled).
package com.jme.scene.state;

import com.jme.util.shader.ShaderVariable;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat2;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat3;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat4;
import com.jme.util.shader.uniformtypes.ShaderVariableInt;
import java.util.ArrayList;

/**
 * Concrete in this stub and built with new, unlike jME 2.0, where the class is abstract and
 * instances come from the renderer's create methods.
 */
public class GLSLShaderObjectsState extends RenderState {

    private String vertexShader, fragmentShader;
    private final ArrayList<ShaderVariable> uniforms = new ArrayList<ShaderVariable>();
    private final ArrayList<ShaderVariable> attributes = new ArrayList<ShaderVariable>();

    public StateType getStateType() { return StateType.GLSLShaderObjects; }

    public void load(String vertex, String fragment) {
        vertexShader = vertex;
        fragmentShader = fragment;
    }

    public String getVertexShader() { return vertexShader; }
    public String getFragmentShader() { return fragmentShader; }
    public ArrayList<ShaderVariable> getShaderUniforms() { return uniforms; }
    public ArrayList<ShaderVariable> getShaderAttributes() { return attributes; }

    public void setUniform(String name, int value) {
        ShaderVariableInt v = new ShaderVariableInt();
        v.value1 = value;
        put(name, v);
    }

    public void setUniform(String name, float value) {
        ShaderVariableFloat v = new ShaderVariableFloat();
        v.value1 = value;
        put(name, v);
    }

    public void setUniform(String name, float value1, float value2) {
        ShaderVariableFloat2 v = new ShaderVariableFloat2();
        v.value1 = value1;
        v.value2 = value2;
        put(name, v);
    }

    public void setUniform(String name, float value1, float value2, float value3) {
        ShaderVariableFloat3 v = new ShaderVariableFloat3();
        v.value1 = value1;
        v.value2 = value2;
        v.value3 = value3;
        put(name, v);
    }

    public void setUniform(String name, float value1, float value2, float value3, float value4) {
        ShaderVariableFloat4 v = new ShaderVariableFloat4();
        v.value1 = value1;
        v.value2 = value2;
        v.value3 = value3;
        v.value4 = value4;
        put(name, v);
    }

    // A uniform of the same name is replaced in place, a new one is appended.
    private void put(String name, ShaderVariable v) {
        v.name = name;
        for (int i = 0; i < uniforms.size(); i++) {
            if (name.equals(uniforms.get(i).name)) {
                // jME 2.0 instead updates and returns the variable already held under this name;
                // here a new object takes its slot, so a reference to the old one keeps the old
                // value.
                uniforms.set(i, v);
                return;
            }
        }
        uniforms.add(v);
    }
}
