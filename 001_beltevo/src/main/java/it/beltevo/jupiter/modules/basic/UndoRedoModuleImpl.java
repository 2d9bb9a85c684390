/*
 * Keeps undo and redo history as two stacks of Undoable entries and wires them to Edit menu items
 * (Ctrl+Z, Ctrl+Y) and toolbar buttons. Other modules report finished operations through the
 * generate methods; each builds the matching Undoable from the supplied data box and records it
 * with addUndoable. Undo and redo move one entry between the stacks and then replay it. The
 * entries reach the scene graph through this module's getModule.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.light.Light;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Box;
import com.jme.scene.shape.Sphere;

import it.beltevo.jupiter.comm.RemoveLight;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.DataBox;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.ToolBarModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.modules.UtilitiesModule;
import it.beltevo.jupiter.spatials.LightToken;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class UndoRedoModuleImpl extends DefaultModule implements UndoRedoModule {
    /**
     * The top of UNDO_LIST is the most recent operation; REDO_LIST holds the entries undone since
     * the last new operation.
     */
    private final Stack<Undoable> UNDO_LIST = new Stack<>();
    private final Stack<Undoable> REDO_LIST = new Stack<>();
    private JMenuItem undoMenuItem;
    private JMenuItem redoMenuItem;
    private JButton undoButton;
    private JButton redoButton;

    /**
     * One listener serves all four controls and picks the action by event source.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == undoMenuItem || e.getSource() == undoButton) {
                undo();
            } else if (e.getSource() == redoMenuItem || e.getSource() == redoButton) {
                redo();
            }
        }
    };

    @Override
    public void startModule() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Button icons are loaded from the utilities module by name.
                undoButton = new JButton(
                        getModule(UtilitiesModule.class).loadPNGIcon("undo"));
                redoButton = new JButton(
                        getModule(UtilitiesModule.class).loadPNGIcon("redo"));

                undoMenuItem = new JMenuItem("Undo");
                redoMenuItem = new JMenuItem("Redo");
                undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                                                                   InputEvent.CTRL_DOWN_MASK));
                redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                                                                   InputEvent.CTRL_DOWN_MASK));

                JMenu edit = new JMenu("Edit");
                edit.add(undoMenuItem);
                edit.add(redoMenuItem);

                undoMenuItem.addActionListener(actionListener);
                redoMenuItem.addActionListener(actionListener);
                undoButton.addActionListener(actionListener);
                redoButton.addActionListener(actionListener);

                getModule(MainWindowModule.class).installMenu(edit);
                // The two buttons form one toolbar group, so the toolbar places a separator before
                // them if it already holds components.
                getModule(ToolBarModule.class).installButtons(undoButton, redoButton);
            }
        });
    }

    /**
     * With an empty stack nothing happens. The entry moves to the redo stack before it is
     * replayed, so it stays in the history even if undo() throws.
     */
    private void undo() {
        if (UNDO_LIST.size() != 0) {
            Undoable u = UNDO_LIST.pop();
            REDO_LIST.push(u);
            u.undo();
        }
    }

    /**
     * Mirrors undo: the newest redo entry goes back on the undo stack, then redo() reapplies it.
     */
    private void redo() {
        if (REDO_LIST.size() != 0) {
            Undoable u = REDO_LIST.pop();
            UNDO_LIST.push(u);
            u.redo();
        }
    }

    /**
     * A new operation discards the redo history. After recording A and B, undoing B and then
     * recording C leaves only A and C, and B can no longer be redone.
     */
    private void addUndoable(Undoable u) {
        REDO_LIST.clear();
        UNDO_LIST.push(u);
    }

    @Override
    public <T extends Spatial> void generateSpatialCreationUndoable(Class<T> type, DataBox data) {
        //get data common to all (Box/Sphere)
        Vector3f localTranslation = new Vector3f((Vector3f) data.get("localTranslation"));
        String name = (String) data.get("name");
        String parent = (String) data.get("parent");
        // An entry is recorded only when the type is Box. The translation above is copied, so
        // later changes to the source vector do not alter the recorded position.
        if (type == Box.class) {
            //create a boxundoable
            addUndoable(new AddBoxUndoable(this,
                                           name,
                                           parent,
                                           localTranslation));
        } else if (type == Sphere.class) {
        }

    }

    @Override
    public void generateSpatialTransformUndoable(DataBox data) {
        addUndoable(new TransformSpatialUndoable(this, data));
    }

    @Override
    public void generateRenderStateUndoable(DataBox data) {
        addUndoable(new RenderStateUndoable(this, data));
    }

    @Override
    public void generateAddModelUndoable(DataBox data) {
        Spatial s = (Spatial) data.get("spatial");
        // The whole spatial is serialized to bytes at this moment, so the entry holds a snapshot.
        // The spatial must have a parent, whose name is recorded along with the spatial's own.
        byte[] modelData = getModule(UtilitiesModule.class).serializeSavable(s);
        addUndoable(new AddModelUndoable(this,
                                         modelData,
                                         s.getName(),
                                         s.getParent().getName()));
    }

    @Override
    public void generateLightSourceCreationUndoable(DataBox data) {
        DebugPrinter.print(this, "Creating add light undoable");

        // These four values are looked up by class key rather than by string key.
        Node parent = data.get(Node.class);
        Light light = data.get(Light.class);
        LightToken token = data.get(LightToken.class);
        Vector3f location = data.get(Vector3f.class);

        addUndoable(new AddLightSourceUndoable(this,
                                               parent.getName(),
                                               token.getName(),
                                               light.getType(),
                                               location));

    }

    @Override
    public void generateLightSourceUpdateUndoable(DataBox data) {
        // The box must hold both the new and the previous light state; the entry keeps them for
        // redo and undo respectively.
        RenderStateDataWrapper newState = (RenderStateDataWrapper) data.get("renderStateData");
        RenderStateDataWrapper oldState = (RenderStateDataWrapper) data.get("oldRenderStateData");

        String elementUid = (String) data.get("uid");

        addUndoable(new UpdateLightSourceUndoable(this, elementUid, newState, oldState));
    }

    @Override
    public void generatePasteUndoable(DataBox data) {
        addUndoable(new PasteUndoable(this, data));
    }

    @Override
    public void generateCutUndoable(DataBox data) {
        addUndoable(new CutUndoable(this, data));
    }

    @Override
    public void generateRemoveLightUndoable(DataBox data) {
        // A RemoveLight request uses the typed constructor; any other box prints a stack trace and
        // then goes through the generic constructor.
        if (data instanceof RemoveLight) {
            addUndoable(new RemoveLightUndoable(this, (RemoveLight) data));
        } else {
            DebugPrinter.stackPrint("Deprecated remove light undoable generation...");
            addUndoable(new RemoveLightUndoable(this, data));
        }
    }

    /**
     * Contract for history entries: undo reverts an applied operation and redo reapplies it. Each
     * is called only after the entry has moved to the opposite stack.
     */
    interface Undoable {
        void undo();

        void redo();
    }

}
