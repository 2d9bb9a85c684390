/*
 * Bean for one render-state pack of the archive, with a uid, a label, a group uid and a trashed
 * flag.
 */
package it.beltevo.jupiter.modules.basic.renderstatearchive;

/**
 * One archived pack of render states, serialised by RenderStateArchiveImpl into binaryData.
 */
public class RenderStateData{

    private String uid;
    private String label;
    private String groupUid;
    /**
     * The same array is stored and returned without a copy, so writes through getBinaryData change
     * this record.
     */
    private byte[] binaryData;
    /**
     * Defaults to false, so a pack is untrashed until it is set.
     */
    private boolean trashed;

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
    public String getGroupUid(){
	return groupUid;
    }
    public void setGroupUid( String groupUid ){
	this.groupUid = groupUid;
    }
    public byte[] getBinaryData(){
	return binaryData;
    }
    public void setBinaryData( byte[] binaryData ){
	this.binaryData = binaryData;
    }
    public boolean getTrashed(){
	return trashed;
    }
    public void setTrashed( boolean trashed ){
	this.trashed = trashed;
    }
}
