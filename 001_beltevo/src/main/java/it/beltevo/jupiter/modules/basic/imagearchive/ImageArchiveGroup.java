/*
 * Bean for one image-archive group, with a uid, a name, a parent uid and a trashed flag.
 */
package it.beltevo.jupiter.modules.basic.imagearchive;

public class ImageArchiveGroup
{
	private String uid;
	private String name;
	private String parentUID;
	private boolean trashed;

	/**
	 * Leaves every string null and trashed false until the setters are called.
	 */
	public ImageArchiveGroup()
	{
	}

	/**
	 * Trashed stays false, so a group built here starts out untrashed.
	 */
	public ImageArchiveGroup(String uid, String name, String parentUID)
	{
		this.uid=uid;
		this.name=name;
		this.parentUID=parentUID;
	}

	public String getUid(){
		return uid;
	}
	public void setUid(String uid){
		this.uid=uid;
	}
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name=name;
	}
	public String getParentUID(){
		return parentUID;
	}
	public void setParentUID(String parentUID){
		this.parentUID=parentUID;
	}
	public boolean getTrashed(){
		return trashed;
	}
	public void setTrashed(boolean trashed){
		this.trashed=trashed;
	}

	/**
	 * The group tree shows the name.
	 */
	public String toString(){
		return name;
	}
}
