/*
 * Adds a box through the addBox link, tries the move tool with nothing selected, then selects the
 * box, sets a translation unit of 0.5 and drags the tool's x arrow on the 3D canvas. The drag must
 * leave the box exactly one unit further along x, and two undos must bring it back to its starting
 * translation.
 */
package it.beltevo.jupiter.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.system.DisplaySystem;

import it.beltevo.jupiter.Jupiter;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** Dragging the x arrow of the translate tool moves the selection by steps along x; undo moves it back. */
public class TranslatorToolTest {

    @Test
    public void dragArrowMovesSelectionBySteps() throws Exception {
        Jupiter.start();
        Jupiter.link("addBox");
        Node root = Jupiter.root();
        Spatial box = root.getChild(root.getQuantity() - 1);
        Vector3f start = box.getLocalTranslation().clone();
        Jupiter.press("Move selected object");
        AbstractButton select = Jupiter.find(AbstractButton.class,
                b -> b.getToolTipText() != null && b.getToolTipText().startsWith("Selection tool"));
        // With no selection, pressing the move tool is expected to leave the selection tool
        // active.
        assertTrue(select.isSelected(), "nothing selected, nothing to move");
        Jupiter.select(box.getName());
        Jupiter.press("Move selected object");
        JPanel settings = Jupiter.find(JPanel.class, p -> "3D Translation Settings".equals(p.getName()));
        // With a unit of 0.5, the expected move of one unit is two steps.
        Jupiter.spin(settings, "Translation Unit", 0.5f);

        // On the x arrow, 0.6 units right of the box centre; the screen y counts from the bottom.
        Vector3f on = Jupiter.engine(() -> DisplaySystem.getDisplaySystem().getScreenCoordinates(
                box.getWorldBound().getCenter().add(0.6f, 0, 0)));
        // AWT mouse coordinates count from the top of the canvas, so the engine's y is flipped
        // with the canvas height.
        int x = (int) on.x, y = Jupiter.canvas().getHeight() - (int) on.y;
        Jupiter.mouse(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, x, y);
        Jupiter.mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, x, y);
        // Four drags of 30 pixels end 120 pixels right of the grab point.
        for (int dx = 30; dx <= 120; dx += 30) {
            Jupiter.mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.NOBUTTON, x + dx, y);
        }
        Jupiter.mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, x + 120, y);
        Jupiter.settle();
        assertEquals(start.add(1, 0, 0), box.getLocalTranslation());

        // Only the state after both undos is checked.
        Jupiter.menu("Edit", "Undo");
        Jupiter.menu("Edit", "Undo");
        assertEquals(start, box.getLocalTranslation());
    }
}
