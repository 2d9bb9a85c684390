/*
 * Starts the application and checks that the frame exists, that each named tab is in some tabbed
 * pane, that the Edit, Audio and Skins menus exist, that a toolbar button uses the JME export
 * icon, and that a scene root exists.
 */
package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import it.beltevo.jupiter.icons.Icons;

import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

/** The frame shows every tab, the menus and the toolbar (CloseTest checks the closing). */
public class StartTest {

    @Test
    public void frameShowsEveryTab() throws Exception {
        Jupiter.start();
        assertNotNull(Jupiter.frame());
        for (String title : new String[] {"3D Universe", "Images", "Render State Archive", "GLSL Shaders Archive",
                "Script Archive", "Models", "Minimap", "Elements and Properties", "Installed Scripts", "3D Element Builder"}) {
            // The title doubles as the failure message, so a failing run names the missing tab.
            assertNotNull(Jupiter.find(JTabbedPane.class, t -> t.indexOfTab(title) >= 0), title);
        }
        for (String menu : new String[] {"Edit", "Audio", "Skins"}) {
            assertNotNull(Jupiter.find(JMenu.class, m -> menu.equals(m.getText())), menu);
        }
        // The icon is compared by identity, so the button must hold the shared Icons constant
        // itself.
        assertNotNull(Jupiter.find(JButton.class, b -> b.getIcon() == Icons.JME_EXPORT));
        assertNotNull(Jupiter.root());
    }
}
