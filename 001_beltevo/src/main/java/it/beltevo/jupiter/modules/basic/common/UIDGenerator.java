package it.beltevo.jupiter.modules.basic.common;

import java.math.BigInteger;

public class UIDGenerator
{
	private String uid;

	public String getUid()
	{
		return this.uid;
	}
	
	public void setUid(String uid)
	{
		this.uid=uid;
	}
	
	public String generateNextUID()
	{
		// A null uid counts as 0, so the first UID is "1".
		this.uid=new BigInteger(this.uid==null?"0":this.uid).add(BigInteger.ONE).toString();
		return uid;
	}
}
