package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.MulticastDataEventSource;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Base of the editors: the component they build and the event source; fireEvent drops events
 * between disableEvents and enableEvents.
 */
public abstract class BasicEditor extends MulticastDataEventSource implements Editor {

    protected JComponent editorComponent;

    public JComponent getComponent() {
        return editorComponent;
    }

    public void setBorder(Border border) {
        editorComponent.setBorder(border);
    }
}
