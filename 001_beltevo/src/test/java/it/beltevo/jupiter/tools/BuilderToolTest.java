package it.beltevo.jupiter.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.system.DisplaySystem;

import it.beltevo.jupiter.Jupiter;

import java.awt.event.MouseEvent;
import java.nio.FloatBuffer;

import org.junit.jupiter.api.Test;

/**
 * The assets builder paints and erases blocks on the grid, by type, level and sector, and makes one mesh of
 * them.
 */
public class BuilderToolTest {

    @Test
    public void paintEraseAndMakeMesh() throws Exception {
        Jupiter.start();
        Node root = Jupiter.root();
        int children = root.getQuantity();
        Jupiter.press("Create simple geometries");
        Jupiter.press("Make Mesh");
        assertEquals(children, root.getQuantity(), "no blocks, no mesh");
        stroke(MouseEvent.BUTTON1, 0, 0, 2, 3, 3, 3, 4, 3);
        stroke(MouseEvent.BUTTON3, 0, 0, 3, 3, 4, 3);
        Jupiter.press("QUAD_Y");
        stroke(MouseEvent.BUTTON1, 0, 0, 5, 5);
        Jupiter.press("Level Up");
        stroke(MouseEvent.BUTTON1, 1, 0, 2, 3);
        Jupiter.press("Sector East");
        stroke(MouseEvent.BUTTON1, 1, 1, 0, 0);
        Jupiter.press("Make Mesh");

        TriMesh mesh = (TriMesh) root.getChild(children);
        assertTrue(mesh.getName().startsWith("TriMesh#"), mesh.getName());
        FloatBuffer v = mesh.getVertexBuffer();
        assertEquals(24 + 3 * 4, v.capacity() / 3, "one box and three quads");
        float maxX = -1000, maxY = -1000;
        for (int i = 0; i < v.capacity(); i += 3) {
            maxX = Math.max(maxX, v.get(i));
            maxY = Math.max(maxY, v.get(i + 1));
        }
        assertEquals(10.95f, maxX, 1e-4f, "a quad in the sector east");
        assertEquals(1.5f, maxY, 1e-4f, "a quad on level 1");
    }

    /** Drags with the button over the cells (x, row pairs) of the grid at that level and sector. */
    private static void stroke(int button, int level, int sector, int... cells) throws Exception {
        for (int k = 0; k < cells.length; k += 2) {
            // The middle of the cell's top face; the screen y counts from the bottom.
            Vector3f top = new Vector3f(10 * sector + cells[k] + 0.45f, level + 0.45f, 0.45f - cells[k + 1]);
            Vector3f at = Jupiter.engine(() -> DisplaySystem.getDisplaySystem().getScreenCoordinates(top));
            int x = Math.round(at.x), y = Jupiter.canvas().getHeight() - Math.round(at.y);
            if (k == 0) {
                Jupiter.mouse(MouseEvent.MOUSE_PRESSED, button, x, y);
            }
            Jupiter.mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.NOBUTTON, x, y);
        }
        Jupiter.mouse(MouseEvent.MOUSE_RELEASED, button, 0, 0);
    }
}
