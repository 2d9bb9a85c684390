/*
 * Drives the running application as a user would: it starts it, switches to the camera controller,
 * holds the left and then the right mouse button on the 3D canvas, and checks that the engine's
 * camera first moved and then turned. It then marks the current position, renames the new bookmark
 * and removes it, reading the bookmark list again after each step from the root node's "bookmarks"
 * user data. hold moves the pointer, presses, waits, releases and settles, so each gesture is
 * finished before the camera is read.
 */
package it.beltevo.jupiter.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.system.DisplaySystem;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.script.BookmarkList;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The camera tool flies and looks with the mouse; the camera panel keeps bookmarks in the scene. */
public class CameraToolTest {

    @Test
    public void flyLookAndBookmark() throws Exception {
        Jupiter.start();
        Camera cam = DisplaySystem.getDisplaySystem().getRenderer().getCamera();
        Jupiter.press("Camera controller");
        Component view = Jupiter.canvas();
        hold(MouseEvent.BUTTON1, view.getWidth() / 2, view.getHeight() / 4);
        Vector3f flown = cam.getLocation().clone();
        // Forward means toward negative z here: at least 0.2 units of travel, and no more than
        // 1e-4 of sideways drift.
        assertTrue(flown.z < -0.2f && Math.abs(flown.x) < 1e-4f, "flies forward: " + flown);
        // Near the left edge at mid-height, so a turn shows as an x part of the direction above
        // 0.05.
        hold(MouseEvent.BUTTON3, 10, view.getHeight() / 2);
        Vector3f looking = cam.getDirection().clone();
        assertTrue(Math.abs(looking.x) > 0.05f, "turns: " + looking);

        Jupiter.press("Mark Current Position");
        assertEquals(1, ((BookmarkList) Jupiter.root().getUserData("bookmarks")).size());
        // A new bookmark's name field starts as "Unnamed".
        JTextField name = Jupiter.find(JTextField.class, f -> "Unnamed".equals(f.getText()));
        Jupiter.edt(() -> {
            name.setText("Tower");
            name.postActionEvent();
        });
        Jupiter.settle();
        BookmarkList bookmarks = (BookmarkList) Jupiter.root().getUserData("bookmarks");
        float[] v = new float[6];
        // decode returns the name and fills the six floats; the first three must equal the
        // position saved before the turn.
        assertEquals("Tower", BookmarkList.decode(bookmarks.get(0), v));
        assertEquals(flown, new Vector3f(v[0], v[1], v[2]));

        Jupiter.press("remove");
        assertEquals(0, ((BookmarkList) Jupiter.root().getUserData("bookmarks")).size());
    }

    /** Points the mouse there and holds the button down for half a second. */
    private static void hold(int button, int x, int y) throws Exception {
        Jupiter.mouse(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, x, y);
        Jupiter.mouse(MouseEvent.MOUSE_PRESSED, button, x, y);
        Thread.sleep(500);
        Jupiter.mouse(MouseEvent.MOUSE_RELEASED, button, x, y);
        Jupiter.settle();
    }
}
