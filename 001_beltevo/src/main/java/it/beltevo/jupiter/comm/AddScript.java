package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event that adds a script reference to the current project.
 *
 * 
 */
public class AddScript extends Callback {

    /**
     * Keeps the script id in slot 0, where getScriptId reads it back.
     */
    public AddScript(Object sender, String scriptId) {
        super(sender);
        set(0, scriptId);
    }

    public String getScriptId() {
        return (String) get(0);
    }

    @Override
    public void call() {
    }
}
