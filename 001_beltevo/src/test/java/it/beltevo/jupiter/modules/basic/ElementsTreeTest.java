/*
 * Creates a node, a quad and a box through SceneGraphModule. An IDTransferable carrying the quad's
 * name is dropped on the node's row in the Elements tree, and the test checks that the quad became
 * the node's child in both the scene and the tree. It then selects the box row and adds five typed
 * property rows. It reselects so the rows are read back, then edits one. Finally it checks the
 * converted values in the box's properties user data, and that the module's Bindings finds the box
 * by a property value.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Box;
import com.jme.scene.shape.Quad;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.SceneGraphViewer;
import it.beltevo.jupiter.script.Bindings;
import it.beltevo.jupiter.script.SavableProperties;

import java.awt.Point;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** A row dropped on another reparents its spatial; typed property rows become user data scripts find. */
public class ElementsTreeTest {

    @Test
    public void dropReparentsAndPropertiesReachScripts() throws Exception {
        Jupiter.start();
        SceneGraphModule sgm = Jupiter.module(SceneGraphModule.class);
        for (Class<? extends Spatial> type : List.of(Node.class, Quad.class, Box.class)) {
            sgm.createSpatial(type, new Callback(this) {
                public void call() {
                }
            });
        }
        Jupiter.settle();
        JPanel panel = Jupiter.find(JPanel.class, p -> "Elements and Properties".equals(p.getName()));
        JTree tree = Jupiter.find(panel, JTree.class, t -> true);
        TreeNode top = (TreeNode) tree.getModel().getRoot();
        // The created spatials follow one child already under the root, so node and quad are
        // children 1 and 2.
        Node node = (Node) Jupiter.root().getChild(1);
        Spatial quad = Jupiter.root().getChild(2);
        Jupiter.edt(() -> tree.expandRow(0));
        // The point sits 2 pixels inside row 1, the node's row once row 0 is expanded.
        Point onNode = new Point(tree.getRowBounds(1).x + 2, tree.getRowBounds(1).y + 2);
        Jupiter.drop(tree, onNode, new IDTransferable((SceneGraphViewerImpl) Jupiter.module(SceneGraphViewer.class),
                quad.getName(), new IDDataFlavor(null)));
        assertEquals(node, quad.getParent());
        // The tree's first row under the top is the node's, and the quad is now its first child
        // row.
        assertEquals(quad.getName(), top.getChildAt(0).getChildAt(0).toString());

        // With the quad moved under the node, the box is the second row under the top.
        DefaultMutableTreeNode boxRow = (DefaultMutableTreeNode) top.getChildAt(1);
        Jupiter.edt(() -> tree.setSelectionPath(new TreePath(boxRow.getPath())));
        Jupiter.settle();
        JTable table = Jupiter.find(panel, JTable.class, t -> true);
        JButton add = Jupiter.find(panel, JButton.class, b -> "Add".equals(b.getText()));
        // Each row is type, name and value text; the values are expected back as a String, a
        // Float, an Integer, a Boolean and a float array.
        String[][] rows = {{"String", "label", "crate"}, {"Float", "speed", "1.5"}, {"Integer", "count", "3"},
            {"Boolean", "solid", "TRUE"}, {"Vector3f", "target", "1,2,3"}};
        for (int i = 0; i < rows.length; i++) {
            int row = i;
            Jupiter.edt(() -> {
                add.doClick();
                // Column 0 holds the JComboBox itself, so the test sets its item and then writes
                // the combo back into the cell.
                JComboBox<?> type = (JComboBox<?>) table.getValueAt(row, 0);
                type.setSelectedItem(rows[row][0]);
                table.setValueAt(type, row, 0);
                table.setValueAt(rows[row][1], row, 1);
                table.setValueAt(rows[row][2], row, 2);
            });
        }
        // The rows are read back from the box on a new selection, then edited again.
        Jupiter.edt(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) top.getChildAt(0)).getPath())));
        Jupiter.settle();
        Jupiter.edt(() -> tree.setSelectionPath(new TreePath(boxRow.getPath())));
        Jupiter.settle();
        // The count row is found by name after the reread, and its value changes from 3 to 4.
        Jupiter.edt(() -> table.setValueAt("4", rowOf(table, "count"), 2));
        Jupiter.settle();
        // Moving the quad shifted the box from root child 3 to child 2.
        Spatial box = Jupiter.root().getChild(2);
        SavableProperties p = (SavableProperties) box.getUserData("properties");
        // label stays the String crate, 1.5 becomes a Float, the edited 4 an Integer, and TRUE the
        // Boolean true.
        assertEquals(List.of("crate", 1.5f, 4, true), List.of(p.get("label"), p.get("speed"), p.get("count"), p.get("solid")));
        // The Vector3f text 1,2,3 is stored as a float array.
        assertArrayEquals(new float[] {1, 2, 3}, (float[]) p.get("target"));
        // BINDINGS is declared on ShadowPassGraphModule but read from the SceneGraphModule
        // instance, so Field.get needs that instance to be a ShadowPassGraphModule or a subclass.
        Field bindingsField = ShadowPassGraphModule.class.getDeclaredField("BINDINGS");
        bindingsField.setAccessible(true);
        Bindings bindings = (Bindings) bindingsField.get(sgm);
        // The lookup passes the Float 1.5f, the same type the property was stored as.
        assertEquals(List.of(box), Jupiter.engine(() -> bindings.findSpatial("speed", 1.5f)));
    }

    /**
     * Returns -1 when no row has the name in column 1.
     */
    private static int rowOf(JTable table, String name) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (name.equals(table.getValueAt(i, 1))) {
                return i;
            }
        }
        return -1;
    }
}
