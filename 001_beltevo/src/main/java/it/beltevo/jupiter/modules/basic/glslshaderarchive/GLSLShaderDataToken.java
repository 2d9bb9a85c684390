/*
 * Displays a shader as two stacked labels, Fragment above Vertex, each green when that program
 * text is set and gray when it is null. The shader's label is drawn as the panel border.
 */
package it.beltevo.jupiter.modules.basic.glslshaderarchive;

import it.beltevo.jupiter.uicomponents.LabeledBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GLSLShaderDataToken extends JPanel{

        public static GLSLShaderDataToken newInstance(){
	        return new GLSLShaderDataToken();
        }

        private static final Color EMPTY = Color.GRAY;
        private static final Color FULL = Color.GREEN;

        private GLSLShaderData shaderData;
	private JLabel fragmentLabel = new JLabel(" Fragment ");
	private JLabel vertexLabel = new JLabel(" Vertex ");

        protected GLSLShaderDataToken(){
                super(new GridLayout(2,1,10,10));
		fragmentLabel.setOpaque(true);
		vertexLabel.setOpaque(true);
                fragmentLabel.setBackground(EMPTY);
                // Before any data is set, Vertex starts green and Fragment gray.
                vertexLabel.setBackground(FULL);
                add(fragmentLabel);
                add(vertexLabel);
        }

	/**
	 * Final, so subclasses cannot intercept the adds made in the constructor.
	 */
	public final Component add(Component c){
		return super.add(c);
	}
	
	public void setShaderData(GLSLShaderData data){
		// The data must not be null; the colors and border are recomputed on every call.
		shaderData =data;
		vertexLabel.setBackground(data.getVertexProgram() == null ? EMPTY : FULL);
		fragmentLabel.setBackground(data.getFragmentProgram() == null ? EMPTY : FULL);					       
		setBorder(LabeledBorder.newInstance(data.getLabel(),10));
		
	}

	public GLSLShaderData getShaderData(){
		return shaderData;
	}
	
	
}
