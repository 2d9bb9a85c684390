/*
 * Gives an ArrayList of shader variables its own type, so it can serve as a data event key and a
 * cast target.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.util.shader.ShaderVariable;

import java.util.ArrayList;

public class ShaderVariableList extends ArrayList<ShaderVariable>{

    public static ShaderVariableList newInstance(){
        return new ShaderVariableList();
    }

    protected ShaderVariableList(){}
}
