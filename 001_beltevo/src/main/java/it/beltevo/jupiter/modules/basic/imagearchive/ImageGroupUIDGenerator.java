/*
 * Hands out decimal ids by adding one to the last one; setLastUID must come first, because a null
 * last id makes BigInteger throw.
 */
package it.beltevo.jupiter.modules.basic.imagearchive;

import java.math.BigInteger;

public class ImageGroupUIDGenerator
{
	private String lastUID;

	public String getLastUID()
	{
		return this.lastUID;
	}
	
	public void setLastUID(String lastUID)
	{
		this.lastUID=lastUID;
	}
	
	public String generateUID()
	{
		BigInteger current=new BigInteger(this.lastUID);
		current=current.add(BigInteger.ONE);
		this.lastUID=current.toString();
		return lastUID;
	}
}
