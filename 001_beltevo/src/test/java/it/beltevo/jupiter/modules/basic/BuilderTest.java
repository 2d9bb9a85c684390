/*
 * Adds a node, selects it and fires the 3D Element Builder's add links, which are expected to
 * place each new element under that node. It then activates the loadModel hyperlink twice through
 * the file chooser, first with a text file and then with an OBJ model. The result is checked in
 * the node's children, in its light state, in the Elements tree rows and in the last Minimap
 * tokens. Two Undo steps and one Redo are then checked against the same three views. The helpers
 * collect child names, name prefixes, tree rows and Minimap token ids.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState.StateType;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.modules.Minimap;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/** The 3D Element Builder links add elements under the selected node; undo where recorded. */
public class BuilderTest {

    @Test
    public void linksAddElementsUnderTheSelectedNode() throws Exception {
        Jupiter.start();
        Node root = Jupiter.root();
        Jupiter.link("addNode");
        // The node just added is the root's last child.
        Node node = (Node) root.getChild(root.getQuantity() - 1);
        Jupiter.select(node.getName());
        // Seven links and two model loads yield six children: the three lights show as one Light
        // Source child plus three entries in the node's light state, and the text file adds
        // nothing.
        for (String link : new String[] {"addSphere", "addQuad", "addBillboard", "addPointLight", "addSpotLight",
                "addDirectionalLight", "addBox"}) {
            Jupiter.link(link);
        }
        JEditorPane menu = Jupiter.find(JEditorPane.class, p -> p.getText().contains("loadModel"));
        List<Throwable> thrown = new ArrayList<Throwable>();
        // Exceptions reaching the default uncaught handler on any thread are collected, so the
        // test can assert that none occurred.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        File notes = File.createTempFile("notes", ".txt");
        // The text file comes first and must neither throw nor add a child; the OBJ model then
        // adds the TriMesh child.
        for (File file : new File[] {notes, new File(getClass().getResource("/resources/arrow.obj").toURI())}) {
            // The hyperlink event carries only the description loadModel, with a null URL.
            EventQueue.invokeLater(() -> menu.fireHyperlinkUpdate(new HyperlinkEvent(menu,
                    HyperlinkEvent.EventType.ACTIVATED, null, "loadModel")));
            Jupiter.waitFor(() -> Jupiter.find(JFileChooser.class, c -> c.isShowing()) != null);
            JFileChooser chooser = Jupiter.find(JFileChooser.class, c -> c.isShowing());
            Jupiter.edt(() -> {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            });
            Jupiter.settle();
        }
        assertEquals(List.of(), thrown);
        List<String> names = names(node.getChildren());
        assertEquals(List.of("Sphere", "Quad", "BillboardNode", "Light Source", "Box", "TriMesh"), prefixes(names));
        assertEquals(3, ((LightState) node.getRenderState(StateType.Light)).getQuantity());
        assertEquals(names, rows(node.getName()));
        List<String> tokens = tokens();
        // Only the Sphere, Box and TriMesh names, indexes 0, 4 and 5, are expected as the last
        // three Minimap tokens.
        assertEquals(List.of(names.get(0), names.get(4), names.get(5)), tokens.subList(tokens.size() - 3, tokens.size()));

        // Two undos take away the TriMesh and the Box, the last two recorded additions, leaving
        // the first four children.
        Jupiter.menu("Edit", "Undo");
        Jupiter.menu("Edit", "Undo");
        assertEquals(names.subList(0, 4), names(node.getChildren()));
        assertEquals(names.subList(0, 4), rows(node.getName()));
        assertEquals(false, tokens().contains(names.get(4)) || tokens().contains(names.get(5)));
        // Redo brings back only the Box, the first of the two undone steps.
        Jupiter.menu("Edit", "Redo");
        assertEquals(names.subList(0, 5), names(node.getChildren()));
        assertEquals(names.subList(0, 5), rows(node.getName()));
        assertEquals(true, tokens().contains(names.get(4)));
    }

    private static List<String> names(List<Spatial> spatials) {
        List<String> names = new ArrayList<String>();
        for (Spatial s : spatials) {
            names.add(s.getName());
        }
        return names;
    }

    private static List<String> prefixes(List<String> names) {
        List<String> prefixes = new ArrayList<String>();
        for (String n : names) {
            // The prefix is the text before '#', so Box#3 gives Box; a name without '#' makes
            // indexOf return -1 and substring throw.
            prefixes.add(n.substring(0, n.indexOf('#')));
        }
        return prefixes;
    }

    /** The names of the Elements tree rows under the row of that name. */
    private static List<String> rows(String parent) {
        // The tree is the first JTree inside the panel named Elements and Properties.
        JTree tree = Jupiter.find(Jupiter.find(JPanel.class, p -> "Elements and Properties".equals(p.getName())),
                JTree.class, t -> true);
        // The list serves as a breadth-first queue: each child is appended and i walks forward, so
        // every row is visited without recursion.
        List<TreeNode> queue = new ArrayList<TreeNode>(List.of((TreeNode) tree.getModel().getRoot()));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < queue.size(); i++) {
            for (int j = 0; j < queue.get(i).getChildCount(); j++) {
                queue.add(queue.get(i).getChildAt(j));
                // Children are collected under every node whose text equals parent, in child
                // order, so nodes that share that name add their children too.
                if (parent.equals(queue.get(i).toString())) {
                    rows.add(queue.get(i).getChildAt(j).toString());
                }
            }
        }
        return rows;
    }

    private static List<String> tokens() throws Exception {
        // Reads MinimapImpl's private minimapData list, which requires the Minimap module to be a
        // MinimapImpl whose entries are MinimapTokens.
        Field data = MinimapImpl.class.getDeclaredField("minimapData");
        data.setAccessible(true);
        List<String> ids = new ArrayList<String>();
        for (Object token : (List<?>) data.get(Jupiter.module(Minimap.class))) {
            ids.add(((MinimapImpl.MinimapToken) token).getId());
        }
        return ids;
    }
}
