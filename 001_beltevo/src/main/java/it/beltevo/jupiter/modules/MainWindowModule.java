/*
 * Application module contract for the main Swing window: it shows a component at one of the
 * PopupComponentLocation places, installs a menu, and sets the window's cursor.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.JMenu;

public interface MainWindowModule extends ApplicationModule {

    public enum PopupComponentLocation {
        EAST, WEST, NORTH, SOUTH, CENTER, EAST_TABBED
    }

    public void popupComponent(final JComponent component,
                               final PopupComponentLocation location);
    public void installMenu(final JMenu menu);
    public void setCursor(final Cursor cursor);
}
