/*
 * Bean for one model of the model archive, with a uid and a trashed flag.
 */
package it.beltevo.jupiter.modules.basic.modelarchivemanager;

/**
 * One archived model: the engine binary of its spatial, its label and its group.
 */
public class ModelData
{
	private String uid;
	/**
	 * The same array is stored and returned without a copy.
	 */
	private byte[] data;
	private String groupUid;
	private String label;
	/**
	 * A trashed model stays stored, but ModelList.loadModelTokens skips it.
	 */
	private boolean trashed;

	public String getUid()
	{
		return this.uid;
	}
	public void setUid(String uid)
	{
		this.uid=uid;
	}
	public byte[] getData()
	{
		return this.data;
	}
	public void setData(byte[] data)
	{
		this.data=data;
	}
	public String getGroupUid()
	{
		return this.groupUid;
	}
	public void setGroupUid(String groupUid)
	{
		this.groupUid=groupUid;
	}
	public String getLabel()
	{
		return this.label;
	}
	public void setLabel(String label)
	{
		this.label=label;
	}
	public boolean getTrashed()
	{
		return this.trashed;
	}
	public void setTrashed(boolean trashed)
	{
		this.trashed=trashed;
	}
}
