/*
 * Owns the application's single toolbar. It is created on the event queue during initialization,
 * docked north in the main window at start, and extended by other modules in groups of buttons.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.ToolBarModule;

import java.awt.EventQueue;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class ToolBarModuleImpl extends DefaultModule implements ToolBarModule {
    private JToolBar toolbar;

    @Override
    public void initializeModule() {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                toolbar = new JToolBar();
                toolbar.setFloatable(false);
            }
        });
    }

    @Override
    public void startModule() {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                getModule(MainWindowModule.class).popupComponent(toolbar,
                        MainWindowModule.PopupComponentLocation.NORTH);
            }
        });
    }

    @Override
    public void installButtons(AbstractButton ... buttons) {
        // A separator goes between groups but never before the first group. The toolbar must
        // already exist, so callers must run after the runnable queued by initializeModule.
        if (toolbar.getComponentCount() != 0) {
            toolbar.addSeparator();
        }

        for (AbstractButton b : buttons) {
            toolbar.add(b);
        }

        // As in startModule, the toolbar is handed to the main window again at the north location
        // after each group is added.
        getModule(MainWindowModule.class).popupComponent(toolbar,
                MainWindowModule.PopupComponentLocation.NORTH);
    }


}
