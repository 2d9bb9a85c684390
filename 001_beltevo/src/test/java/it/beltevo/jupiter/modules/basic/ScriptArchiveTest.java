/*
 * Adds a box, creates a script named "Mover" in the Script Archive and compiles code typed in the
 * eval pane: invalid code shows a compiler error on the read-only console and leaves the stored
 * onEval empty, valid code is stored as onEval. After a rename and another compile the stored name
 * follows. The script's id is dropped into the installed list and its toggle is started; the box
 * must rise one unit per frame, the scene's saved data must list the script id, a second toggle
 * must stop the motion and the list's button must remove the entry.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.export.binary.BinaryImporter;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.icons.Icons;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptData;
import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptDataGroup;
import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptIdTransferable;

import java.awt.Container;
import java.awt.Point;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** A new script is edited, compiled (errors shown), installed, run every frame on the scene, saved with it, stopped. */
public class ScriptArchiveTest {

    /**
     * Each run lifts every root child by 1 on y, so 10 frames of runs give exactly 10.
     */
    private static final String MOVE = "for (Spatial s : bindings.getSceneRoot().getChildren()) s.getLocalTranslation().y += 1;";

    @Test
    public void installedScriptRunsEveryFrameUntilStopped() throws Exception {
        Jupiter.start();
        Jupiter.link("addBox");
        Spatial box = Jupiter.root().getChildren().stream().filter(s -> s.getName().startsWith("Box")).findFirst().get();
        Jupiter.tab("Script Archive");
        Jupiter.edt(() -> button(Icons.NEW_SCRIPT).doClick());
        Jupiter.edt(() -> {
            JTextField name = Jupiter.find(JTextField.class, f -> SwingUtilities.getAncestorOfClass(JPopupMenu.class, f) != null);
            name.setText("Mover");
            name.postActionEvent();
        });
        JTree tree = Jupiter.find(JTree.class, t -> ((DefaultMutableTreeNode) t.getModel().getRoot()).getUserObject() instanceof ScriptDataGroup);
        // The new script is the tree's selected row; its id comes from the ScriptInfo in that row.
        String id = ((ScriptInfo) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject()).getScriptId();
        // The label text, leading space included, must match exactly; the eval pane is the second
        // child of that label's parent.
        JTextPane eval = (JTextPane) Jupiter.find(JLabel.class, l -> " On eval (with bindings as Bindings".equals(l.getText())).getParent().getComponent(1);
        // The console is found as a text pane that is not editable.
        JTextPane console = Jupiter.find(JTextPane.class, p -> !p.isEditable());

        compile(eval, "foo;");
        assertTrue(console.getText().contains("error: not a statement"), console.getText());
        // A failed compile must store nothing.
        assertEquals("", stored(id).getOnEval());
        compile(eval, MOVE);
        assertEquals("Compilation successfully completed.", console.getText());
        assertEquals(MOVE, stored(id).getOnEval());
        Point row = tree.getPathBounds(tree.getSelectionPath()).getLocation();
        // The popup opens 2 pixels inside the selected row's bounds.
        Jupiter.popup(tree, new Point(row.x + 2, row.y + 2), "Rename");
        Jupiter.input("Lifter");
        // The stored name is checked only after a further compile.
        compile(eval, MOVE);
        assertEquals("Lifter", stored(id).getName());

        Container installed = (Container) Jupiter.find(JPanel.class, p -> "Installed Scripts".equals(p.getName())).getComponent(0);
        // Dropping the id at the container's origin installs the script there.
        Jupiter.drop(installed, new Point(), ScriptIdTransferable.newInstance(id));
        JToggleButton run = Jupiter.find(installed, JToggleButton.class, b -> true);
        Jupiter.edt(run::doClick);
        // Whole steps of 1 keep the float sum exact, so plain equality holds.
        assertEquals(10f, moved(box, 10));

        Callback save = new Callback(this) {
            public void call() {
            }
        };
        // The empty callback only collects the result; settle waits for it, and its "data" entry
        // is read afterwards.
        Jupiter.module(SceneGraphModule.class).saveData(save);
        Jupiter.settle();
        // The buffer is a jME binary export; importing it back gives a node whose spatial info
        // lists script ids under "scriptlist".
        Node saved = (Node) BinaryImporter.getInstance().load(((ByteBuffer) save.get("data")).array());
        assertEquals(List.of(id), new ArrayList<>((Collection<?>) Utils.getSpatialInfo(saved).getObject("scriptlist")));

        Jupiter.edt(run::doClick);
        // Once stopped, 5 frames must leave the box where it was.
        assertEquals(0f, moved(box, 5));
        // The only button in the installed list removes the entry.
        Jupiter.edt(() -> Jupiter.find(installed, JButton.class, b -> true).doClick());
        assertEquals(0, installed.getComponentCount());
    }

    private static JButton button(Icon icon) {
        return Jupiter.find(JButton.class, b -> b.getIcon() == icon);
    }

    private static void compile(JTextPane eval, String code) throws Exception {
        // Setting the text and clicking in one Swing task makes the compile see the new code.
        Jupiter.edt(() -> {
            eval.setText(code);
            button(Icons.COMPILE_SCRIPT).doClick();
        });
    }

    private static ScriptData stored(String id) {
        return Jupiter.module(DatabaseModule.class).load("scriptdb", id, ScriptData.class);
    }

    /** How far the spatial rises over the next frames, counted by a task that runs once a frame. */
    private static float moved(Spatial s, int frames) throws Exception {
        // Completed on the engine thread and awaited here; after 20 seconds get throws a
        // TimeoutException.
        CompletableFuture<Float> moved = new CompletableFuture<>();
        GameTaskQueueManager.getManager().update(new Callable<Void>() {
            private int n;
            private float start;

            public Void call() {
                // The first call records the starting height.
                if (n++ == 0) {
                    start = s.getLocalTranslation().y;
                }
                // The task queues itself again, so it runs frames + 1 times: for frames 10 the
                // start is read on call 1 and the result on call 11, spanning 10 frames.
                if (n <= frames) {
                    GameTaskQueueManager.getManager().update(this);
                } else {
                    moved.complete(s.getLocalTranslation().y - start);
                }
                return null;
            }
        });
        return moved.get(20, TimeUnit.SECONDS);
    }
}
