/*
 * Turns compiled script data into a live Script by defining its class bytes in a new
 * BinaryClassLoader, loading the class named by the id and calling its no-argument constructor.
 */
package it.beltevo.jupiter.script;

import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptData;

public class ScriptLoader
{
    public static ScriptLoader newInstance()
    {
        return new ScriptLoader();
    }
    
    protected ScriptLoader()
    {
    }
    
    public Script loadScript(ScriptData data) throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        ClassLoader loader = new BinaryClassLoader(data.getId(), data.getClassCode());

        return (Script) loader.loadClass(data.getId()).newInstance();
    }
}
