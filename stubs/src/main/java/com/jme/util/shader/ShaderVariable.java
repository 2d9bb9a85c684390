// Stand-in of the jME 2.0 engine: a named shader variable.
package com.jme.util.shader;

import java.io.Serializable;

public class ShaderVariable implements Serializable {
    public String name;
}
