/*
 * Bean for one render-state group, with a uid, a label and a parent uid; it has no trashed flag.
 */
package it.beltevo.jupiter.modules.basic.renderstatearchive;

public class RenderStateDataGroup{

    private String uid;
    private String label;
    private String parentUid;

    public String getUid(){
	return uid;
    }
    public void setUid( String uid ){
	this.uid = uid;
    }
    public String getLabel(){
	return label;
    }
    public void setLabel( String label ){
	this.label = label;
    }
    public String getParentUid(){
	return parentUid;
    }
    public void setParentUid( String parentUid ){
	this.parentUid = parentUid;
    }

    /**
     * The group tree shows the label.
     */
    public String toString(){
	return label;
    }
}
