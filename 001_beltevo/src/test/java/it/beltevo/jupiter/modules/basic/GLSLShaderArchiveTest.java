/*
 * Exercises the GLSL Shaders Archive tab. A new group is created, shader files are dropped on the
 * display and on the group row, and the archive's stored programs and group uids are checked. A
 * shader is renamed through the popup. A new box then gets a GLSL shader objects state, and
 * archived shaders are dragged from the display into that state's Shader Program panel to check
 * shaders, parsed uniforms and uniform editing. Finally a shader is trashed and the group removed,
 * with the trashed flags checked in the archive and in the glslshaders store.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.scene.Spatial;
import com.jme.scene.state.GLSLShaderObjectsState;
import com.jme.scene.state.RenderState;
import com.jme.util.shader.ShaderVariable;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat2;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat3;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.GLSLShaderArchive;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderData;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderDataToken;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderGroup;
import it.beltevo.jupiter.uicomponents.LabeledBorder;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Shader files dropped in a new group become archived shaders; one dragged into the GLSL state editor is applied to the box. */
public class GLSLShaderArchiveTest {

    @Test
    public void shadersAreStoredAndApplied() throws Exception {
        Jupiter.start();
        GLSLShaderArchive archive = Jupiter.module(GLSLShaderArchive.class);
        Jupiter.tab("GLSL Shaders Archive");
        // The tree and display are found by content: the showing tree whose root holds a
        // GLSLShaderGroup, and the showing TableLayout panel with a drop target.
        JTree tree = Jupiter.find(JTree.class, t -> t.isShowing() && ((DefaultMutableTreeNode) t.getModel().getRoot()).getUserObject() instanceof GLSLShaderGroup);
        JPanel display = Jupiter.find(JPanel.class, p -> p.isShowing() && p.getDropTarget() != null && p.getLayout() instanceof TableLayout);
        // The timestamp keeps each run's group label distinct.
        String name = "Effects " + System.currentTimeMillis();
        Jupiter.press("New Group");
        Jupiter.input(name);
        // Creating the group selects it, so the selection path is the new group's row.
        TreePath groupPath = tree.getSelectionPath();
        GLSLShaderGroup group = (GLSLShaderGroup) ((DefaultMutableTreeNode) groupPath.getLastPathComponent()).getUserObject();
        assertEquals(name, group.getLabel());

        File dir = Files.createTempDirectory("shaders").toFile();
        String vert = "uniform vec3 light;\nuniform vec2 offset;\nvoid main(){ gl_Position = ftransform(); }";
        String frag = "uniform float scale;\nvoid main(){ gl_FragColor = vec4(scale); }";
        Files.writeString(new File(dir, "glow.vert").toPath(), vert);
        Files.writeString(new File(dir, "glow.frag").toPath(), frag);
        Files.writeString(new File(dir, "notes.txt").toPath(), "not a shader");
        // Glow is the label answered for the shader created by the next drop.
        Jupiter.answer("Glow");
        // glow.vert and notes.txt are dropped together at the bottom-right corner, but only one
        // token results, so the text file is skipped.
        Jupiter.drop(display, new Point(display.getWidth() - 2, display.getHeight() - 2), Jupiter.files(new File(dir, "glow.vert"), new File(dir, "notes.txt")));
        assertEquals(1, display.getComponentCount());
        GLSLShaderData glow = ((GLSLShaderDataToken) display.getComponent(0)).getShaderData();
        // Dropping glow.frag at (5,5), inside the first token, adds no token; the checks below
        // show its fragment program went into Glow.
        Jupiter.drop(display, new Point(5, 5), Jupiter.files(new File(dir, "glow.frag")));
        Jupiter.answer("Tint");
        // The same file dropped on the group row makes a separate shader, Tint, stored in that
        // group.
        Jupiter.drop(tree, tree.getPathBounds(groupPath).getLocation(), Jupiter.files(new File(dir, "glow.frag")));
        assertEquals(2, display.getComponentCount());
        GLSLShaderData tint = ((GLSLShaderDataToken) display.getComponent(1)).getShaderData();
        // Glow holds the vertex program from its own drop and the fragment program from the drop
        // onto its token.
        assertEquals(vert, archive.loadData(glow.getUid()).getVertexProgram());
        assertEquals(frag, archive.loadData(glow.getUid()).getFragmentProgram());
        assertEquals(group.getUid(), archive.loadData(tint.getUid()).getGroupUid());
        assertEquals(frag, archive.loadData(tint.getUid()).getFragmentProgram());
        // Row 0 is another group, whose display has no Glow token, so at returns null.
        Jupiter.edt(() -> tree.setSelectionRow(0));
        assertNull(at(display, glow));
        Jupiter.edt(() -> tree.setSelectionPath(groupPath));
        assertEquals(2, display.getComponentCount());

        Point onGlow = at(display, glow);
        // A plain left press on a token must not open the context menu; Rename appears only
        // through the popup.
        Jupiter.edt(() -> display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, onGlow.x, onGlow.y, 1,
                false, MouseEvent.BUTTON1)));
        assertNull(Jupiter.find(JMenuItem.class, i -> i.isShowing() && "Rename".equals(i.getText())));
        Jupiter.popup(display, onGlow, "Rename");
        Jupiter.input("Glow 2");
        assertEquals("Glow 2", archive.loadData(glow.getUid()).getLabel());

        Jupiter.link("addBox");
        // reduce keeps the last Box# child, the box just added.
        Spatial box = Jupiter.root().getChildren().stream().filter(s -> s.getName().startsWith("Box#")).reduce((a, b) -> b).get();
        Jupiter.select(box.getName());
        JPanel panel = Jupiter.find(JPanel.class, p -> "Box Properties".equals(p.getName()));
        // The render state type combo is the one whose first item is a RenderState.StateType.
        JComboBox<?> types = Jupiter.find(panel, JComboBox.class, c -> c.getItemAt(0) instanceof RenderState.StateType);
        Jupiter.edt(() -> types.setSelectedItem(RenderState.StateType.GLSLShaderObjects));
        Jupiter.press("create");
        JPanel program = Jupiter.find(panel, JPanel.class, p -> p.isShowing() && p.getBorder() instanceof LabeledBorder
                && "Shader Program".equals(((TitledBorder) ((LabeledBorder) p.getBorder()).getOutsideBorder()).getTitle()));
        // Tint carries only a fragment program, so the state gets its fragment shader and still
        // has no vertex shader.
        Jupiter.drop(program, new Point(5, 5), Jupiter.drag(archive, "displayDragEventPerformed", display, at(display, tint)));
        GLSLShaderObjectsState state = (GLSLShaderObjectsState) box.getRenderState(RenderState.StateType.GLSLShaderObjects);
        assertEquals(frag, state.getFragmentShader());
        assertNull(state.getVertexShader());
        Jupiter.drop(program, new Point(5, 5), Jupiter.drag(archive, "displayDragEventPerformed", display, at(display, glow)));
        state = (GLSLShaderObjectsState) box.getRenderState(RenderState.StateType.GLSLShaderObjects);
        assertEquals(vert, state.getVertexShader());
        // The uniforms are the vertex program's two, in source order, followed by the fragment
        // program's scale, and each is typed from its GLSL type, so the vec2 offset becomes a
        // ShaderVariableFloat2.
        assertEquals(List.of("light", "offset", "scale"), state.getShaderUniforms().stream().map(v -> v.name).toList());
        assertTrue(state.getShaderUniforms().get(1) instanceof ShaderVariableFloat2);
        // The first showing formatted field outside any spinner edits the first component of
        // light; setting 0.5 and posting its action commits the value.
        JFormattedTextField x = Jupiter.find(panel, JFormattedTextField.class, f -> f.isShowing() && SwingUtilities.getAncestorOfClass(JSpinner.class, f) == null);
        Jupiter.edt(() -> {
            x.setValue(0.5f);
            x.postActionEvent();
        });
        Jupiter.settle();
        ShaderVariable light = ((GLSLShaderObjectsState) box.getRenderState(RenderState.StateType.GLSLShaderObjects)).getShaderUniforms().get(0);
        assertEquals(0.5f, ((ShaderVariableFloat3) light).value1);
        JPanel uniforms = Jupiter.find(panel, JPanel.class, p -> p.getBorder() instanceof LabeledBorder
                && "Uniform Variables".equals(((TitledBorder) ((LabeledBorder) p.getBorder()).getOutsideBorder()).getTitle()));
        // Each pass creates one uniform through the create button and its type menu item, then
        // commits a name and the value 3 with Enter.
        for (String type : new String[] {"Single Integer", "Single Float"}) {
            Jupiter.edt(Jupiter.find(uniforms, JButton.class, b -> "create".equals(b.getText()))::doClick);
            Jupiter.edt(Jupiter.find(JMenuItem.class, i -> i.isShowing() && type.equals(i.getText()))::doClick);
            for (JTextField f : new JTextField[] {Jupiter.find(uniforms, JTextField.class, f -> f.isShowing() && !(f instanceof JFormattedTextField)),
                    Jupiter.find(uniforms, JFormattedTextField.class, f -> f.isShowing())}) {
                Jupiter.edt(() -> {
                    // The plain text field gets the name, which is the type label, and the
                    // formatted field gets the value.
                    f.setText(f instanceof JFormattedTextField ? "3" : type);
                    f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                });
            }
            Jupiter.settle();
        }
        List<ShaderVariable> uniformList = ((GLSLShaderObjectsState) box.getRenderState(RenderState.StateType.GLSLShaderObjects)).getShaderUniforms();
        // The two new uniforms follow the three parsed ones, at indexes 3 and 4.
        assertEquals(List.of("Single Integer", "Single Float"), uniformList.subList(3, 5).stream().map(v -> v.name).toList());

        // Trash flags Tint in the archive and takes its token off the display, leaving Glow.
        Jupiter.popup(display, at(display, tint), "Trash");
        assertTrue(archive.loadData(tint.getUid()).getTrashed());
        assertEquals(1, display.getComponentCount());
        // Remove is the button in the split pane that holds the tree; the group stays in the
        // glslshaders store, marked trashed.
        Jupiter.edt(Jupiter.find(SwingUtilities.getAncestorOfClass(JSplitPane.class, tree), JButton.class, b -> "Remove".equals(b.getText()))::doClick);
        assertTrue(Jupiter.module(DatabaseModule.class).load("glslshaders", group.getUid(), GLSLShaderGroup.class).getTrashed());
    }

    /** A point on the display's token of the shader, or null when it is not shown. */
    private static Point at(JPanel display, GLSLShaderData shader) {
        for (Component c : display.getComponents()) {
            // Every display component is cast to GLSLShaderDataToken and matched by uid; the point
            // lies 5 pixels inside the token's top-left corner.
            if (((GLSLShaderDataToken) c).getShaderData().getUid().equals(shader.getUid())) {
                return new Point(c.getX() + 5, c.getY() + 5);
            }
        }
        return null;
    }
}
