/*
 * Provides the single shared DataFlavor that labels GLSLShaderData in data transfers.
 */
package it.beltevo.jupiter.modules.basic.glslshaderarchive;

import java.awt.datatransfer.DataFlavor;

public class GLSLShaderDataFlavor extends DataFlavor{

	public static final GLSLShaderDataFlavor INSTANCE = new GLSLShaderDataFlavor();

	protected GLSLShaderDataFlavor(){
		super(GLSLShaderData.class,"GLSL Shader Data");
	}

}
