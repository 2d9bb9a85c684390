/*
 * Drives the running application through its buttons, Edit menu and Ctrl shortcuts to copy, cut
 * and paste a box and a light. It checks child counts of the scene root after each step and after
 * undo and redo. Helpers find toolbar buttons by icon file, send Ctrl keys through the root pane's
 * bindings, count and pick root children by class, and read the scene graph's private name index
 * by reflection.
 */
package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.scene.Spatial;
import com.jme.scene.shape.Box;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.ShadowPassGraphModule;
import it.beltevo.jupiter.spatials.LightToken;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Copy, cut and paste of an element and of a light by buttons, menu and keys; undo and redo. */
public class ClipboardTest {

    @Test
    public void clipboardAndHistory() throws Exception {
        Jupiter.start();
        Jupiter.link("addBox");
        Jupiter.select(last(Box.class).getName());
        // One copy, then two pastes by menu and by Ctrl+V: the copied box stays on the clipboard,
        // giving 1 + 2 = 3 boxes.
        click("copy");
        Jupiter.menu("Edit", "Paste");
        key(KeyEvent.VK_V);
        assertEquals(3, count(Box.class));
        // Two undos, by key and by button, each revert one paste, leaving the original box.
        key(KeyEvent.VK_Z);
        click("undo");
        assertEquals(1, count(Box.class));
        Jupiter.menu("Edit", "Redo");
        key(KeyEvent.VK_Y);
        assertEquals(3, count(Box.class));

        Jupiter.select(last(Box.class).getName());
        Jupiter.menu("Edit", "Cut");
        assertEquals(2, count(Box.class));
        click("undo");
        assertEquals(3, count(Box.class));
        click("redo");
        assertEquals(2, count(Box.class));

        Jupiter.link("addPointLight");
        Spatial token = last(LightToken.class);
        Jupiter.select(token.getName());
        key(KeyEvent.VK_C);
        click("paste");
        assertEquals(2, count(LightToken.class));
        Jupiter.select(token.getName());
        key(KeyEvent.VK_X);
        assertEquals(1, count(LightToken.class));
        // With the original token cut, the root carries no light render state although the pasted
        // token remains.
        assertNull(Jupiter.root().getRenderState(RenderState.StateType.Light));
        Jupiter.menu("Edit", "Undo");
        assertEquals(2, count(LightToken.class));
        // Undo restores the light state with one light and leaves the root's info type as "root".
        assertEquals(1, ((LightState) Jupiter.root().getRenderState(RenderState.StateType.Light)).getQuantity());
        assertEquals("root", ((SpatialInfo) Jupiter.root().getUserData("info")).getString("type"));
        Jupiter.menu("Edit", "Redo");
        assertEquals(1, count(LightToken.class));
        assertNull(Jupiter.root().getRenderState(RenderState.StateType.Light));

        String box = Jupiter.root().getChildren().stream().filter(s -> s instanceof Box).findFirst().get().getName();
        // The cut is checked against the name index as well as the child list.
        assertTrue(indexed(box));
        Jupiter.select(box);
        Jupiter.menu("Edit", "Cut");
        assertFalse(indexed(box));
    }

    /** Whether scripts still find the spatial of that name through the scene graph's index. */
    private static boolean indexed(String name) throws Exception {
        // SPATIALS is declared on ShadowPassGraphModule, so the module registered under
        // SceneGraphModule must be that class or a subclass for Field.get to succeed.
        Field spatials = ShadowPassGraphModule.class.getDeclaredField("SPATIALS");
        spatials.setAccessible(true);
        return ((Map<?, ?>) spatials.get(Jupiter.module(SceneGraphModule.class))).containsKey(name);
    }

    private static void click(String icon) throws Exception {
        // Matches the button whose ImageIcon description ends with "/<icon>.png"; doClick runs on
        // the event thread and settle waits before the next step.
        JButton b = Jupiter.find(JButton.class, c -> c.getIcon() instanceof ImageIcon
                && ((ImageIcon) c.getIcon()).getDescription().endsWith("/" + icon + ".png"));
        Jupiter.edt(b::doClick);
        Jupiter.settle();
    }

    /** Presses Ctrl with the key in the main window. */
    private static void key(int code) throws Exception {
        // processKeyBindings dispatches the Ctrl key press from the root pane, reaching window
        // bindings and menu accelerators without keyboard focus.
        Jupiter.edt(() -> SwingUtilities.processKeyBindings(new KeyEvent(Jupiter.frame().getRootPane(),
                KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
        Jupiter.settle();
    }

    private static int count(Class<?> type) throws Exception {
        int n = 0;
        // Only direct children of the root are counted.
        for (Spatial s : Jupiter.root().getChildren()) {
            n += type.isInstance(s) ? 1 : 0;
        }
        return n;
    }

    private static Spatial last(Class<?> type) throws Exception {
        Spatial found = null;
        for (Spatial s : Jupiter.root().getChildren()) {
            // Keeps the last match in child order; the assert fails if there is none.
            found = type.isInstance(s) ? s : found;
        }
        assertNotNull(found);
        return found;
    }
}
