package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.UnicastDataEventSource;

import javax.swing.JComponent;

/**
 * Contract for the ui editors: set loads a value, get builds one from the current state, and
 * changes are reported through the inherited event source.
 */
public interface Editor extends UnicastDataEventSource {
    /**
     * Sets the data shown by the editor.
     * @param value the data to set.
     */
    void set(Object value);
    /**
     * The data currently held by the editor; implementations may return a
     * more specific type.
     * @return the editor's data.
     */
    Object get();
    /**
     * The editor's gui component that is displayed on-screen.
     * @return the component used as the editor's visual component.
     */
    JComponent getComponent();
}
