// Stand-in of the jME 2.0 engine: vertex buffer object settings (nothing to keep without OpenGL).
package com.jme.scene;

import java.io.Serializable;

public class VBOInfo implements Serializable {
}
