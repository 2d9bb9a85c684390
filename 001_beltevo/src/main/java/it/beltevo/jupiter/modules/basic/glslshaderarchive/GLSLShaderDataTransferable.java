/*
 * Wraps one GLSLShaderData for drag-and-drop or clipboard transfer, offering only
 * GLSLShaderDataFlavor. getTransferData returns the wrapped object itself.
 */
package it.beltevo.jupiter.modules.basic.glslshaderarchive;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class GLSLShaderDataTransferable implements Transferable{
	
	public static GLSLShaderDataTransferable newInstance(GLSLShaderData data){
		return new GLSLShaderDataTransferable(data);
	}
			
	protected GLSLShaderDataTransferable(GLSLShaderData data){
		this.data = data;
	}

	private GLSLShaderData data;


	public DataFlavor[] getTransferDataFlavors(){
		return new DataFlavor[]{GLSLShaderDataFlavor.INSTANCE};
	}



	public boolean isDataFlavorSupported(DataFlavor flavor){
		// Accepts any GLSLShaderDataFlavor instance, including subclasses, rather than only
		// INSTANCE.
		return flavor instanceof GLSLShaderDataFlavor;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException{
		// Any other flavor throws UnsupportedFlavorException.
		if (isDataFlavorSupported(flavor))
			return data;
		else throw new UnsupportedFlavorException(flavor);
	}

}
