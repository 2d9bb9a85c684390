/*
 * Bean for one model group, with a uid, a label and a parent uid; unlike the other groups here it
 * has no trashed flag.
 */
package it.beltevo.jupiter.modules.basic.modelarchivemanager;

public class ModelGroup
{
	/**
	 * ModelList.loadModelTokens calls equals on this uid, so it must not be null there.
	 */
	private String uid;
	private String label;
	private String parentUid;

	public String getUid()
	{
		return this.uid;
	}
	public void setUid(String uid)
	{
		this.uid=uid;
	}
	public String getLabel()
	{
		return this.label;
	}
	public void setLabel(String label)
	{
		this.label=label;
	}
	public String getParentUid()
	{
		return this.parentUid;
	}
	public void setParentUid(String parentUid)
	{
		this.parentUid=parentUid;
	}

	/**
	 * The group tree shows the label.
	 */
	public String toString()
	{
		return this.label;
	}
}
