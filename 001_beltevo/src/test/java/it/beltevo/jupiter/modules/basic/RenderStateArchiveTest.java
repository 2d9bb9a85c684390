/*
 * Stores a small PNG in the image archive, adds a box and creates one render state of each type
 * listed in the Box Properties combo, giving the texture state that image and the shader state a
 * vertex program. It drags the box's whole state set out of the render state editor, then in the
 * Render State Archive tab checks that empty group and pack names are refused, stores the set as a
 * named pack in a new group and drops it onto a second box, comparing state classes type by type.
 * Finally it renames the pack, moves it to the first group, removes the new group and trashes the
 * pack, reading the stored record back after each step.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.scene.Spatial;
import com.jme.scene.state.GLSLShaderObjectsState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.modules.BoxControllerModule;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.RenderStateArchive;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderData;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderDataTransferable;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveTransferable;
import it.beltevo.jupiter.modules.basic.renderstatearchive.RenderStateData;
import it.beltevo.jupiter.modules.basic.renderstatearchive.RenderStateDataGroup;
import it.beltevo.jupiter.modules.basic.renderstatearchive.RenderStateDataToken;
import it.beltevo.jupiter.uicomponents.Editor;
import it.beltevo.jupiter.uicomponents.LabeledBorder;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** A box's render states are archived as a named pack, re-applied to another box, moved, renamed and trashed. */
public class RenderStateArchiveTest {

    @Test
    public void packsAreStoredAndReapplied() throws Exception {
        Jupiter.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 RGB PNG is enough content for storeImage; its uid is what the texture state must
        // point to later.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String stone = Jupiter.module(ImageArchiveModule.class).storeImage("stone", png.toByteArray()).getUid();
        // The new box is selected, so the Box Properties panel edits it.
        Spatial first = box();
        JPanel panel = Jupiter.find(JPanel.class, p -> "Box Properties".equals(p.getName()));
        // The combo is found by its first item being a StateType; its items drive both loops over
        // types.
        JComboBox<?> types = Jupiter.find(panel, JComboBox.class, c -> c.getItemAt(0) instanceof RenderState.StateType);
        for (int i = 0; i < types.getItemCount(); i++) {
            Object type = types.getItemAt(i);
            // Selecting a type and pressing "create" makes a state of that type on the selected
            // box.
            Jupiter.edt(() -> types.setSelectedItem(type));
            Jupiter.press("create");
            if (type == RenderState.StateType.Texture) {
                // For the texture state, "new" is pressed before the image is dropped on the
                // showing label that accepts drops.
                Jupiter.press("new");
                Jupiter.drop(Jupiter.find(panel, JLabel.class, l -> l.isShowing() && l.getDropTarget() != null), new Point(5, 5),
                        ImageArchiveTransferable.newInstance(Jupiter.module(ImageArchiveModule.class).getImage(stone)));
            } else if (type == RenderState.StateType.GLSLShaderObjects) {
                GLSLShaderData shader = new GLSLShaderData();
                // Three uniforms, a, b and c; the second box must later show all 3.
                shader.setVertexProgram("uniform vec2 a;\nuniform vec3 b;\nuniform vec4 c;\n");
                // The target is the showing panel whose labeled border wraps a titled border
                // reading "Shader Program".
                Jupiter.drop(Jupiter.find(panel, JPanel.class, p -> p.isShowing() && p.getBorder() instanceof LabeledBorder
                        && "Shader Program".equals(((TitledBorder) ((LabeledBorder) p.getBorder()).getOutsideBorder()).getTitle())),
                        new Point(5, 5), GLSLShaderDataTransferable.newInstance(shader));
            }
        }
        // The editor is read by reflection from the private renderStateEditor field, so the module
        // returned for BoxControllerModule must be a BoxControllerModuleImpl.
        Field field = BoxControllerModuleImpl.class.getDeclaredField("renderStateEditor");
        field.setAccessible(true);
        Editor editor = (Editor) field.get(Jupiter.module(BoxControllerModule.class));
        // Calls the editor's named drag handler and keeps the Transferable it exports; the same
        // one is dropped twice below.
        Transferable states = Jupiter.drag(editor, "renderStateEditorDragEventPerformed", editor.getComponent(), new Point(1, 1));

        Jupiter.tab("Render State Archive");
        RenderStateArchive archive = Jupiter.module(RenderStateArchive.class);
        JTree tree = Jupiter.find(JTree.class, t -> t.isShowing() && ((DefaultMutableTreeNode) t.getModel().getRoot()).getUserObject() instanceof RenderStateDataGroup);
        JPanel display = Jupiter.find(JPanel.class, p -> p.isShowing() && p.getDropTarget() != null && p.getLayout() instanceof TableLayout);
        int rows = tree.getRowCount();
        Jupiter.press("New Group");
        // An empty group name must leave the row count unchanged.
        Jupiter.input("");
        assertEquals(rows, tree.getRowCount());
        String name = "Stones " + System.currentTimeMillis();
        Jupiter.press("New Group");
        Jupiter.input(name);
        // The new group comes back as the selected row, so the display shows its packs.
        RenderStateDataGroup group = (RenderStateDataGroup) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject();
        assertEquals(name, group.getLabel());
        // answer queues the reply to the next name prompt; with an empty name the drop stores
        // nothing and the display stays empty.
        Jupiter.answer("");
        Jupiter.drop(display, new Point(1, 1), states);
        assertEquals(0, display.getComponentCount());
        Jupiter.answer("Stone look");
        Jupiter.drop(display, new Point(1, 1), states);
        // The new pack is the first token in the display.
        RenderStateData pack = ((RenderStateDataToken) display.getComponent(0)).getRenderStateData();
        // load reads the stored record, not the token's copy, so this proves the group and label
        // were written.
        assertEquals(group.getUid(), load(pack).getGroupUid());
        assertEquals("Stone look", load(pack).getLabel());

        // The second box is now the selected one, so the editor works on it.
        Spatial second = box();
        // Dragging the token out of the display and dropping it on the editor applies the pack to
        // the second box.
        Jupiter.drop(editor.getComponent(), new Point(1, 1), Jupiter.drag(archive, "displayDragEventPerformed", display, new Point(5, 5)));
        for (int i = 0; i < types.getItemCount(); i++) {
            RenderState.StateType type = (RenderState.StateType) types.getItemAt(i);
            // The message names the type whose state class differs.
            assertEquals(first.getRenderState(type).getClass(), second.getRenderState(type).getClass(), type.name());
        }
        // The texture must point at the archived image by its uid.
        assertEquals(stone, ((TextureState) second.getRenderState(RenderState.StateType.Texture)).getTexture(0).getImageLocation());
        assertEquals(3, ((GLSLShaderObjectsState) second.getRenderState(RenderState.StateType.GLSLShaderObjects)).getShaderUniforms().size());

        Jupiter.popup(display, new Point(5, 5), "Rename");
        Jupiter.input("Granite");
        assertEquals("Granite", load(pack).getLabel());
        // Dropping the token on row 0 moves the pack to that group, whose uid is "Default", and
        // takes the token out of the current display.
        Jupiter.drop(tree, tree.getRowBounds(0).getLocation(), Jupiter.drag(archive, "displayDragEventPerformed", display, new Point(5, 5)));
        assertEquals("Default", load(pack).getGroupUid());
        assertEquals(0, display.getComponentCount());
        Jupiter.press("Remove Group");
        // Removing the selected group must delete its stored record.
        assertNull(Jupiter.module(DatabaseModule.class).load("renderstatearchive", group.getUid(), RenderStateDataGroup.class));
        // Waits until the display shows the pack's token again, so the trash popup has a target.
        Jupiter.waitFor(() -> at(display, pack) != null);
        Jupiter.popup(display, at(display, pack), "Trash");
        assertTrue(load(pack).getTrashed());
        // Clearing and then selecting row 0 reloads the display; the sleep and settle give the
        // reload time before checking the trashed pack is no longer listed.
        Jupiter.edt(tree::clearSelection);
        Jupiter.edt(() -> tree.setSelectionRow(0));
        Thread.sleep(1000);
        Jupiter.settle();
        assertNull(at(display, pack));
    }

    private static Spatial box() throws Exception {
        Jupiter.link("addBox");
        // reduce keeps the last child whose name starts with "Box#", taken as the box just added.
        Spatial box = Jupiter.root().getChildren().stream().filter(s -> s.getName().startsWith("Box#")).reduce((a, b) -> b).get();
        Jupiter.select(box.getName());
        return box;
    }

    /** The pack as stored, as the next start reads it. */
    private static RenderStateData load(RenderStateData pack) {
        return Jupiter.module(DatabaseModule.class).load("renderstatearchive", pack.getUid(), RenderStateData.class);
    }

    /**
     * Returns a point 5 pixels inside the token of the pack matched by uid, or null if none; every
     * child is cast to a token, so the display must hold tokens only.
     */
    private static Point at(JPanel display, RenderStateData pack) {
        for (Component c : display.getComponents()) {
            if (((RenderStateDataToken) c).getRenderStateData().getUid().equals(pack.getUid())) {
                return new Point(c.getX() + 5, c.getY() + 5);
            }
        }
        return null;
    }
}
