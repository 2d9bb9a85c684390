/*
 * Bean for one group of the GLSL shader archive, with a uid, a label, a parent uid and a trashed
 * flag.
 */
package it.beltevo.jupiter.modules.basic.glslshaderarchive;

public class GLSLShaderGroup
{
    private String uid;
    private String label;
    private String parentUid;
    private boolean trashed;

    public String getUid(){
	return uid;
    }
    public void setUid(String uid){
	this.uid = uid;
    }
    public String getLabel(){
	return label;
    }
    public void setLabel(String label){
	this.label = label;
    }
    public String getParentUid(){
	return parentUid;
    }
    public void setParentUid(String parentUid){
	this.parentUid = parentUid;
    }
    public boolean getTrashed(){
	return trashed;
    }
    public void setTrashed(boolean trashed){
	this.trashed = trashed;
    }

    /**
     * The group tree shows the label.
     */
    public String toString(){
	// A null label makes toString return null.
	return label;
    }
}
