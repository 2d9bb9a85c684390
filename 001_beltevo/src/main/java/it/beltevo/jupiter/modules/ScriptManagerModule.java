/*
 * Application module contract for scripts identified by class name. It loads a Script instance,
 * reads or replaces the collection of installed script names, and returns a script class's bytes.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;
import it.beltevo.jupiter.script.Script;

import java.util.Collection;

public interface ScriptManagerModule extends ApplicationModule {

    public Script loadScript(final String className);
    public Collection<String> getInstalledScripts();
    public void setInstalledScripts(final Collection<String> scripts);
    public byte[] getScriptClassData(final String className);
}
