/*
 * Serializable bean for one image of the archive, kept alongside a uid and a trashed flag.
 */
package it.beltevo.jupiter.modules.basic.imagearchive;

import java.io.Serializable;

/**
 * One archived image: the encoded bytes of the file, its name, format and group.
 */
public class ImageArchiveImage implements Serializable
{
	private String uid;
	private String name;
	/**
	 * The same array is stored and returned without a copy, so writes through getData change this
	 * record.
	 */
	private byte[] data;
	private String format;
	private String imageGroupUID;
	/**
	 * Defaults to false, so an image is untrashed until it is set.
	 */
	private boolean trashed;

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
	public byte[] getData(){
		return data;
	}
	public void setData(byte[] data){
		this.data=data;
	}
	public String getFormat(){
		return format;
	}
	public void setFormat(String format){
		this.format=format;
	}
	public String getImageGroupUID(){
		return imageGroupUID;
	}
	public void setImageGroupUID(String imageGroupUID){
		this.imageGroupUID=imageGroupUID;
	}
	public boolean getTrashed(){
		return trashed;
	}
	public void setTrashed(boolean trashed){
		this.trashed=trashed;
	}
}
