/*
 * Hands out decimal ids by adding one to the last one, with no last id counted as 0, so the first
 * id is 1 and 41 leads to 42.
 */
package it.beltevo.jupiter.modules.basic.imagearchive;

import java.math.BigInteger;

public class ImageUIGenerator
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
	
	public String generateNextUID()
	{
		BigInteger current=new BigInteger(this.lastUID==null?"0":this.lastUID);
		current=current.add(BigInteger.ONE);
		this.lastUID=current.toString();
		return lastUID;
	}
}
