/*
 * Application module contract that installs any number of Swing buttons at once.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;

import javax.swing.AbstractButton;

public interface ToolBarModule extends ApplicationModule {

    public void installButtons(final AbstractButton... buttons);
}
