/*
 * Holds live scripts in one list and drives their lifecycle against one Bindings: a script is
 * initialized when added, evaluated by executeScripts, and destroyed when removed, replaced or
 * cleared.
 */
package it.beltevo.jupiter.script;

import java.util.ArrayList;
import java.util.Iterator;

public class ScriptExecutor
{
    public static ScriptExecutor newInstance(Bindings bindings)
    {
        return new ScriptExecutor(bindings);
    }

    private final Bindings BINDINGS_REF;
    private final ArrayList<Script> SCRIPTS = new ArrayList<Script>();

    protected ScriptExecutor(Bindings bindingsRef)
    {
        this.BINDINGS_REF = bindingsRef;
    }

    public void clear()
    {
        for (Script s : SCRIPTS)
        {
            s.destroy(BINDINGS_REF);
        }

        SCRIPTS.clear();
    }

    /**
     * Any script with the same id is destroyed first; the new one joins only if initialize returns
     * without throwing.
     */
    public void addReplaceScript(Script script)
    {
        removeScript(script.getId());

        try
        {
            script.initialize(BINDINGS_REF);
            SCRIPTS.add(script);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public void removeScript(String id)
    {
        Iterator<Script> iterator = SCRIPTS.listIterator();

        while (iterator.hasNext())
        {
            Script s = iterator.next();

            if (s.getId().equals(id))
            {
                // Removed before destroy so a throwing destroy still takes it out; every entry
                // with the id is removed.
                iterator.remove();
                try
                {
                    s.destroy(BINDINGS_REF);
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }
    }

    public void executeScripts()
    {
        for (int i = 0; i < SCRIPTS.size(); i++)
        {
            Script script = SCRIPTS.get(i);

            try
            {
                script.eval(BINDINGS_REF);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                removeScript(script.getId());
                // The failed script is gone, so the next one has shifted into slot i, and the
                // decrement keeps it from being skipped.
                i--;
            }
        }
    }
}
