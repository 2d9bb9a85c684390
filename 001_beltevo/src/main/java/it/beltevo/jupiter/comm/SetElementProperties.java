/*
 * Carries an element id and its SavableProperties. The slot order differs from the constructor
 * arguments: properties go in slot 0 and the id in slot 1. call() does nothing.
 */
package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.script.SavableProperties;

/**
 * Callback event to set savable properties of an element in the engine.
 *
 * 
 */
public class SetElementProperties extends Callback {

    public SetElementProperties(Object sender, String elementId, SavableProperties properties) {
        super(sender);
        set(0, properties);
        set(1, elementId);
    }

    public String getElementId() {
        return (String) get(1);
    }

    public SavableProperties getProperties() {
        return (SavableProperties) get(0);
    }

    @Override
    public void call() {
    }
}
