/*
 * Holds one shader archive entry as a serializable bean: an id, a group id, a display label,
 * vertex and fragment program source, and a trashed flag. Each program may be null, meaning it has
 * not been set.
 */
package it.beltevo.jupiter.modules.basic.glslshaderarchive;

public class GLSLShaderData implements java.io.Serializable
{
    private String uid;
    private String groupUid;
    private String label;
    private String fragmentProgram;
    private String vertexProgram;
    private boolean trashed;

    public boolean getTrashed(){
    	return trashed;
    }

    public void setTrashed(boolean val){
	trashed = val;
    }

    public String getGroupUid(){
	return groupUid;
    }

    public void setGroupUid(String value){
    	groupUid = value;
    }

    public String getLabel(){
        return this.label;
    }
    
    public void setLabel(String label){
    	this.label = label;
    }

    public String getUid(){
    	return uid;
    }
    
    public void setUid(String uid){
    this.uid = uid;
    }
    
    public String getFragmentProgram(){
        return fragmentProgram;
    }

    public String getVertexProgram(){
    	return vertexProgram;
    }
    
    public void setVertexProgram(String program){
    	this.vertexProgram = program;
    }
    
    public void setFragmentProgram(String program){
    	this.fragmentProgram = program;
    }

    /**
     * Returns the label, so list views show it; a null label gives null.
     */
    public String toString(){
	return label;
    }

    

}
