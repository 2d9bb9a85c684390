/*
 * Creates a uniquely named model group in the Models tab through its New Group button and popup
 * text field, drops an OBJ file on that group's tree row, then scans the "3dmodels" store to check
 * that one model labelled "arrow" was filed under the group's uid. It then checks the model's
 * token appears only once the group is selected, opens the token's right-click menu, chooses
 * Insert and checks the scene gains a TriMesh with the expected buffer sizes.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jme.scene.TriMesh;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.ds.VFunction1;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.basic.modelarchivemanager.ModelData;
import it.beltevo.jupiter.modules.basic.modelarchivemanager.ModelGroup;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** An OBJ file dropped on a new group is stored there as a model, and inserted into the scene. */
public class ModelArchiveTest {

    @Test
    public void importedModelIsStoredInItsGroupAndInserted() throws Exception {
        Jupiter.start();
        Jupiter.tab("Models");
        // The group tree is told apart from other trees by the ModelGroup held in its root.
        JTree groups = Jupiter.find(JTree.class, t -> ((DefaultMutableTreeNode) t.getModel().getRoot()).getUserObject() instanceof ModelGroup);
        // The time suffix keeps the label distinct from groups made in earlier runs.
        String name = "Arrows " + System.currentTimeMillis();
        // Searching from the tree's third ancestor limits the lookup to the button next to this
        // tree.
        Jupiter.edt(() -> Jupiter.find(groups.getParent().getParent().getParent(), JButton.class, b -> "New Group".equals(b.getText())).doClick());
        Jupiter.edt(() -> {
            // The name field is the text field inside a popup menu; posting its action event
            // commits the name as Enter would.
            JTextField field = Jupiter.find(JTextField.class, f -> SwingUtilities.getAncestorOfClass(JPopupMenu.class, f) != null);
            field.setText(name);
            field.postActionEvent();
        });
        // The test takes the new group as the tree's last row.
        int row = groups.getRowCount() - 1;
        ModelGroup group = (ModelGroup) ((DefaultMutableTreeNode) groups.getPathForRow(row).getLastPathComponent()).getUserObject();
        assertEquals(name, group.getLabel());
        Rectangle at = groups.getRowBounds(row);
        File obj = new File(getClass().getResource("/resources/arrow.obj").toURI());
        // The drop point is the top-left corner of that row, so the file lands on the new group.
        Jupiter.drop(groups, at.getLocation(), Jupiter.files(obj));

        List<ModelData> stored = new ArrayList<>();
        // foreach visits each stored model; the filter keeps only those whose group uid is the new
        // group's.
        Jupiter.module(DatabaseModule.class).foreach("3dmodels", ModelData.class, new VFunction1<ModelData>() {
            public void vApply(ModelData data) {
                if (group.getUid().equals(data.getGroupUid())) {
                    stored.add(data);
                }
            }
        });
        assertEquals(List.of("arrow"), stored.stream().map(ModelData::getLabel).toList());
        // No arrow token is shown before the group is selected; selecting its row must make one
        // appear.
        assertEquals(null, token());
        Jupiter.edt(() -> groups.setSelectionRow(row));
        JLabel token = token();
        // A button-3 press at (2, 2) flagged as popup trigger opens the token's context menu.
        Jupiter.edt(() -> token.dispatchEvent(new MouseEvent(token, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, true,
                MouseEvent.BUTTON3)));
        // isShowing picks the Insert item of the menu just opened.
        Jupiter.edt(() -> Jupiter.find(JMenuItem.class, i -> "Insert".equals(i.getText()) && i.isShowing()).doClick());
        Jupiter.settle();
        TriMesh mesh = (TriMesh) Jupiter.root().getChildren().stream().filter(s -> s instanceof TriMesh).findFirst().get();
        // Limits count floats and indices: 21 floats are 7 vertices of 3 coordinates, 9 indices
        // are 3 triangles.
        assertEquals(21, mesh.getVertexBuffer().limit());
        assertEquals(9, mesh.getIndexBuffer().limit());
    }

    private static JLabel token() {
        // Matched by simple class name and label; returns null when no such token is found.
        return Jupiter.find(JLabel.class, l -> l.getClass().getSimpleName().equals("Token") && "arrow".equals(l.getText()));
    }
}
