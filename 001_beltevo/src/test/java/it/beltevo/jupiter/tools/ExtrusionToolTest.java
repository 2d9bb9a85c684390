package it.beltevo.jupiter.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.state.RenderState.StateType;
import com.jme.system.DisplaySystem;

import it.beltevo.jupiter.Jupiter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/**
 * The extrusion tool joins two segments clicked on the raised grid into a quad, edited from its panel and
 * handed to the scene.
 */
public class ExtrusionToolTest {

    @Test
    public void quadFromTwoSegments() throws Exception {
        Jupiter.start();
        Node root = Jupiter.root();
        int children = root.getQuantity();
        Jupiter.press("extrusion");
        JPanel panel = Jupiter.find(JPanel.class, p -> "Extrusion Tool".equals(p.getName()));
        // The grid step becomes 2, then one wheel notch up raises the grid by one step.
        Jupiter.edt(() -> Jupiter.find(panel, JSpinner.class, s -> s.getValue() instanceof Integer).setValue(2));
        Jupiter.edt(() -> Jupiter.canvas().dispatchEvent(new MouseWheelEvent(Jupiter.canvas(), MouseEvent.MOUSE_WHEEL,
                0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
        // A right click drops a segment clicked by mistake.
        click(0, 2, -6, 2, 2, -8);
        Jupiter.mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 10, 10);
        click(2, 2, -2, 4, 2, -2, 2, 2, -4, 4, 2, -4);
        Jupiter.press("Flip Normals");
        Jupiter.press("Rotate UV");
        Jupiter.edt(() -> Jupiter.find(panel, JComboBox.class, c -> true).setSelectedItem(StateType.Wireframe));
        Jupiter.press("create");
        Jupiter.press("Update RenderState");
        Jupiter.press("Skeleton");
        click(0, 2, 0, 2, 2, 0, 0, 2, 2, 2, 2, 2);
        Jupiter.press("Selection tool");
        Jupiter.waitFor(() -> root.getQuantity() > children);

        assertEquals(children + 1, root.getQuantity(), "skeleton segments make no quad");
        TriMesh quad = (TriMesh) root.getChild(children);
        assertEquals("TriMesh#", quad.getName().substring(0, 8));
        float[] v = new float[18], n = new float[3], uv = new float[2];
        quad.getVertexBuffer().get(0, v);
        quad.getNormalBuffer().get(0, n);
        quad.getTextureCoords(0).coords.get(0, uv);
        assertArrayEquals(new float[] {2, 2, -2, 4, 2, -2, 2, 2, -4, 2, 2, -4, 4, 2, -4, 2, 2, -2}, v);
        assertArrayEquals(new float[] {0, -1, 0}, n, 1e-6f);
        assertArrayEquals(new float[] {1, 1}, uv);
        assertNotNull(quad.getRenderState(StateType.Wireframe));

        // RX turns the camera about its own left axis by one step of 11.25 degrees.
        Jupiter.press("extrusion");
        Vector3f before = Jupiter.engine(() -> DisplaySystem.getDisplaySystem().getRenderer().getCamera().getDirection().clone());
        Jupiter.press("RX");
        Vector3f after = Jupiter.engine(() -> DisplaySystem.getDisplaySystem().getRenderer().getCamera().getDirection().clone());
        assertEquals(1f, after.length(), 1e-4f);
        assertEquals(Math.cos(Math.PI / 16), before.dot(after), 1e-4f);
    }

    /** Points the mouse at each grid point (x, y, z triples) in the 3D view and clicks there. */
    private static void click(float... points) throws Exception {
        Component view = Jupiter.canvas();
        for (int k = 0; k < points.length; k += 3) {
            Vector3f point = new Vector3f(points[k], points[k + 1], points[k + 2]);
            Vector3f at = Jupiter.engine(() -> DisplaySystem.getDisplaySystem().getScreenCoordinates(point));
            int x = Math.round(at.x), y = view.getHeight() - Math.round(at.y);
            Jupiter.mouse(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, x, y);
            Jupiter.mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, x, y);
            Jupiter.mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, x, y);
        }
    }
}
