/*
 * Holds a script's fixed id, a renamable name and a running flag that starts false; toString
 * returns the name, so printing the object shows the name.
 */
package it.beltevo.jupiter.modules.basic;

class ScriptInfo
{
	private String scriptId;
	private String scriptName;
	private boolean running;
	public ScriptInfo(String id, String name)
	{
		scriptId = id;
		scriptName = name;
	}
	public void setScriptName(String newName)
	{
		this.scriptName = newName;
	}
	public boolean getRunning()
	{
		return running;
	}
	public void setRunning(boolean value)
	{
		this.running = value;
	}
	@Override
	public String toString()
	{
		return scriptName;
	}
	public String getScriptId()
	{
		return scriptId;
	}
}
