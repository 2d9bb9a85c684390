/*
 * Builds a scene through SceneGraphModule (a box, a node, a quad and a point light), projects the
 * box's world position to canvas pixels and clicks there. A left click must title the east tab
 * "Box Properties", draw the box's outline and select its tree row; a right click must bring back
 * "3D Element Builder", drop the outline and clear the selection. After a sphere is added, tree
 * rows 1 to 4 are selected in turn and must each open their panel and outline, and a right press
 * on the tree rejects again. outline scans the children of the first child of the root's parent.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jme.light.Light;
import com.jme.light.PointLight;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Box;
import com.jme.scene.shape.Quad;
import com.jme.scene.shape.Sphere;
import com.jme.system.DisplaySystem;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.spatials.Outline3D;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** A click in the 3D view or on an Elements row selects and opens the matching panel; right-click rejects. */
public class SelectionTest {

    @Test
    public void clickSelectsAndOpensThePanelRightClickRejects() throws Exception {
        Jupiter.start();
        SceneGraphModule sgm = Jupiter.module(SceneGraphModule.class);
        for (Class<? extends Spatial> type : List.of(Box.class, Node.class, Quad.class)) {
            sgm.createSpatial(type, request());
        }
        Callback light = request();
        light.set(Light.class, new PointLight());
        sgm.insertLight(light);
        Jupiter.settle();
        // The test takes root child 1 as the box created above.
        Spatial box = Jupiter.root().getChild(1);
        Vector3f at = Jupiter.engine(() -> DisplaySystem.getDisplaySystem().getScreenCoordinates(box.getWorldTranslation()));
        // jME screen y counts from the bottom while AWT counts from the top: with a canvas 600
        // high, a projected y of 450 becomes 150.
        int x = (int) at.x, y = Jupiter.canvas().getHeight() - (int) at.y;
        JTabbedPane east = Jupiter.find(JTabbedPane.class, t -> t.indexOfTab("Elements and Properties") >= 0);
        // The tree is the one inside the panel named "Elements and Properties".
        JTree tree = Jupiter.find(Jupiter.find(JPanel.class, p -> "Elements and Properties".equals(p.getName())),
                JTree.class, t -> true);

        // Press and release are both sent; the check below waits for the panel title and the
        // outline together.
        Jupiter.mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, x, y);
        Jupiter.mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, x, y);
        Jupiter.waitFor(() -> "Box Properties".equals(east.getTitleAt(0)) && outline(box.getName()));
        assertEquals(box.getName(), tree.getSelectionPath().getLastPathComponent().toString());
        // The same spot pressed with button 3 must undo the selection.
        Jupiter.mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, x, y);
        Jupiter.mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, x, y);
        Jupiter.waitFor(() -> "3D Element Builder".equals(east.getTitleAt(0)) && !outline(box.getName()));
        assertNull(tree.getSelectionPath());

        sgm.createSpatial(Sphere.class, request());
        Jupiter.settle();
        // Index 0 is never read; rows 1 to 4 are expected to be the node, the quad, the light and
        // the sphere, which opens "Model Properties".
        String[] panels = {null, "Node Properties", "Quad Properties", "Light Editor", "Model Properties"};
        for (int i = 1; i < panels.length; i++) {
            DefaultMutableTreeNode row = (DefaultMutableTreeNode) tree.getModel().getChild(tree.getModel().getRoot(), i);
            // Selecting the row's path on the Swing thread stands for a click on that row.
            Jupiter.edt(() -> tree.setSelectionPath(new TreePath(row.getPath())));
            // Copied to a local so the waitFor lambda can capture it.
            String title = panels[i];
            Jupiter.waitFor(() -> title.equals(east.getTitleAt(0)) && outline(row.toString()));
        }
        // A button-3 press at (5, 5) flagged as popup trigger must clear the tree selection and
        // restore the builder panel.
        Jupiter.edt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
        Jupiter.waitFor(() -> "3D Element Builder".equals(east.getTitleAt(0)) && tree.getSelectionPath() == null);
    }

    private static Callback request() {
        return new Callback(SelectionTest.class) {
            public void call() {
            }
        };
    }

    /** Whether the selection outline of that element is drawn. */
    private static boolean outline(String name) {
        try {
            // Outlines are looked up by element name among the children of the first child of the
            // root's parent.
            for (Spatial s : ((Node) Jupiter.root().getParent().getChild(0)).getChildren()) {
                if (s instanceof Outline3D && name.equals(s.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Checked exceptions are wrapped unchecked so the method can be called inside waitFor
            // conditions.
            throw new IllegalStateException(e);
        }
    }
}
