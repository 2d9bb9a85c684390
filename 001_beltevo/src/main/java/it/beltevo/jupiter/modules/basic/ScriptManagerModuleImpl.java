/*
 * Keeps a persisted tree of script groups and scripts, with an editor that compiles them and a
 * viewer that starts and stops them in the scene. startModule builds the Swing UI on the event
 * thread and then rebuilds the tree from the scriptdb store. Selecting a script node loads it into
 * the editor and makes it the edited script. The compile button compiles the editor's five
 * sections under that script's id and stores the bytecode with the sources. Edits in the editor
 * clear the compiled state, and other modules fetch compiled class bytes or loaded Script
 * instances by id.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.comm.AddScript;
import it.beltevo.jupiter.comm.RemoveScript;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.VFunction1;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.icons.Icons;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.ScriptManagerModule;
import it.beltevo.jupiter.modules.basic.common.UIDGenerator;
import it.beltevo.jupiter.modules.basic.scriptmanager.SceneScriptViewer;
import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptData;
import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptDataGroup;
import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptEditor;
import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptIdTransferable;
import it.beltevo.jupiter.script.Script;
import it.beltevo.jupiter.script.ScriptCompiler;
import it.beltevo.jupiter.script.ScriptLoader;
import it.beltevo.jupiter.uicomponents.PopupInput;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ScriptManagerModuleImpl extends DefaultModule implements ScriptManagerModule {

    /**
     * Key of the id generator record, which shares the scriptdb store with script and group
     * records.
     */
    private final static String UID_GENERATOR_ID = "uidgenerator";
    private final static String DB = "scriptdb";
    /**
     * Id and name of the in-memory root group; loaded groups whose parent id is this value hang
     * directly under the root node.
     */
    private final static String ROOT_ID = "Default";
    /**
     * True after a successful compile and false once the editor reports a change; setCompiledState
     * keeps the compile button's enabled state opposite to it.
     */
    private boolean compiled;
    private ScriptEditor scriptEditor;
    private JTextComponent consoleText;
    /**
     * Script shown in the editor; the compile listener takes its id, so a script must be created
     * or selected before compiling.
     */
    private ScriptData currentScript;
    private AbstractButton compileButton;
    private boolean running;
    /**
     * Vertical split of editor and console; hidden at startup and shown once a script is created
     * or selected.
     */
    private JComponent scriptEditorScreen;
    private JComponent scriptManagerComponent;
    private JTree tree;
    private DefaultMutableTreeNode root;
    private DefaultTreeModel model;
    private JButton removeGroupButton;
    private SceneScriptViewer viewer;

    private void installCompileListener(AbstractButton button) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String imports = scriptEditor.getImportSectionText();
                String fields = scriptEditor.getFieldSectionText();
                String onInitialize = scriptEditor.getInitializeSectionText();
                String onEval = scriptEditor.getEvalSectionText();
                String onDestroy = scriptEditor.getDestroySectionText();
                // The id comes from the edited script, not the editor, so the compiled class is
                // named after the record it will be stored into.
                String id = getEditedScript().getId();
                ScriptCompiler comp = ScriptCompiler.newInstance();
                CharArrayWriter output = new CharArrayWriter();
                // A null result means failure; the compiler's messages are then in output.
                byte[] compiledData = comp.compile(id, imports, fields, onInitialize, onEval, onDestroy, output);
                if (compiledData == null) {
                    // On failure only the console changes, so the compile button stays enabled for
                    // another attempt.
                    setConsoleText(output.toString());
                } else {
                    setConsoleText("Compilation successfully completed.");
                    setCompiledState(true);
                    // A fresh copy is loaded from the store, so stored fields such as name, group
                    // and trashed flag are kept; only code and sources are overwritten.
                    ScriptData data = loadScriptData(id);
                    data.setClassCode(compiledData);
                    data.setImports(imports);
                    data.setFields(fields);
                    data.setOnInitialize(onInitialize);
                    data.setOnEval(onEval);
                    data.setOnDestroy(onDestroy);
                    // Stores first and then makes the stored copy the edited script, so later
                    // compiles work on the saved record.
                    storeScript(data);
                    setEditedScript(data);
                }
            }
        });
    }

    /**
     * Picks the group that new scripts and groups go into: the root group with no selection, the
     * selected group itself, or, for a selected script node, the group of its parent node.
     */
    private ScriptDataGroup getCurrentGroup() {
        TreePath selection = tree.getSelectionPath();
        if (selection == null) {
            return (ScriptDataGroup) root.getUserObject();
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection.getLastPathComponent();
        Object data = node.getUserObject();
        if (data instanceof ScriptDataGroup) {
            return (ScriptDataGroup) data;
        }
        node = (DefaultMutableTreeNode) node.getParent();
        return (ScriptDataGroup) node.getUserObject();
    }

    private void setCompiledState(boolean state) {
        compiled = state;
        if (state) {
            // Compiled means the stored code matches the editor, so there is nothing to compile
            // until the next edit.
            compileButton.setEnabled(false);
        } else {
            compileButton.setEnabled(true);
        }
    }

    @Override
    public byte[] getScriptClassData(String scriptId) {
        // Returns the bytecode saved at creation or at the last successful compile; it needs the
        // store to hold a record for the id, because the result is used without a null check.
        ScriptData data = loadScriptData(scriptId);
        return data.getClassCode();
    }

    /**
     * Scripts and groups are keyed by their own ids in the same store, so one store call handles
     * both kinds.
     */
    private void storeScript(ScriptData data) {
        DatabaseModule db = getModule(DatabaseModule.class);
        db.store(DB, data, data.getId());
    }

    private void storeGroup(ScriptDataGroup group) {
        DatabaseModule db = getModule(DatabaseModule.class);
        db.store(DB, group, group.getId());
    }

    private void setEditedScript(ScriptData script) {
        currentScript = script;
    }

    private ScriptData getEditedScript() {
        return currentScript;
    }

    private void setConsoleText(String text) {
        consoleText.setText(text);
    }

    /**
     * Walks the tree breadth first and returns the first script node entry with this id, or null
     * when none matches.
     */
    private ScriptInfo findScriptInfoInTree(String scriptId) {
        Enumeration<?> nodes = root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object data = node.getUserObject();
            if (data instanceof ScriptInfo) {
                ScriptInfo info = (ScriptInfo) data;
                if (info.getScriptId().equals(scriptId)) {
                    return info;
                }
            }
        }
        return null;
    }

    private void installNewScriptButtonListener(AbstractButton button) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createNewScript(button);
            }
        });
    }

    /**
     * The name prompt opens just below the button, its y offset being the button's height; a null
     * or empty answer creates nothing.
     */
    private void createNewScript(AbstractButton button) {
        PopupInput input = PopupInput.newInstance("Insert New Script Name", new Callback(this) {
            @Override
            public void call() {
                String input = (String) get("input");
                if (input != null && input.length() > 0) {
                    createNewScript(input);
                }
            }
        });
        input.popup(button, 0, button.getHeight());
    }

    private void createNewScript(String name) {
        // The target group is read from the selection before anything changes, because
        // insertScriptNode later moves the selection to the new node.
        ScriptDataGroup group = getCurrentGroup();
        String id = generateScriptId();
        ScriptData data = new ScriptData();
        // Every section starts empty, the same empty strings that are compiled below.
        data.setFields("");
        data.setImports("");
        data.setOnDestroy("");
        data.setOnEval("");
        data.setOnInitialize("");
        // An empty script is compiled straight away so the record always has class bytes; a null
        // output writer is passed because no messages are shown here.
        byte[] classData = ScriptCompiler.newInstance().compile(id, "", "", "", "", "", null);
        if (classData == null) {
            throw new RuntimeException("Class data is null fo an empty script file. Bug Bug Bug.");
        }
        data.setClassCode(classData);
        data.setId(id);
        data.setGroupId(group.getId());
        data.setName(name);
        // Stored before the tree node is added, because the selection that insertScriptNode makes
        // reloads the record from the store.
        storeScript(data);
        setEditedScript(data);
        scriptEditor.clear();
        showScriptEditorScreen();
        // This enables the compile button, but the selection change in insertScriptNode then runs
        // scriptInfoSelected, which reloads the record into the editor and disables it again.
        scriptCodeChanged();
        insertScriptNode(data, group);
    }

    /**
     * Appends the script as the group node's last child and selects it, which fires the tree
     * selection listener.
     */
    private void insertScriptNode(ScriptData childData, ScriptDataGroup group) {
        ScriptInfo info = new ScriptInfo(childData.getId(), childData.getName());
        DefaultMutableTreeNode parent = findNode(group);
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(info);
        model.insertNodeInto(child, parent, parent.getChildCount());
        TreePath path = new TreePath(model.getPathToRoot(child));
        tree.setSelectionPath(path);
    }

    /**
     * Breadth-first search that uses the list as a queue, adding children while the index walks
     * forward; matching uses equals on the user object, and null is returned when nothing matches.
     */
    private DefaultMutableTreeNode findNode(Object userObject) {
        ArrayList<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
        nodes.add(root);
        for (int i = 0; i < nodes.size(); i++) {
            DefaultMutableTreeNode node = nodes.get(i);
            if (userObject.equals(node.getUserObject())) {
                return node;
            }
            if (!node.isLeaf()) {
                for (int j = 0; j < node.getChildCount(); j++) {
                    nodes.add((DefaultMutableTreeNode) node.getChildAt(j));
                }
            }
        }
        return null;
    }

    private void showScriptEditorScreen() {
        scriptEditorScreen.setVisible(true);
        // Visibility changes the layout, so the container is revalidated and repainted.
        refreshUI();
    }

    private void refreshUI() {
        scriptManagerComponent.revalidate();
        scriptManagerComponent.repaint();
    }

    @Override
    public void startModule() {
        // The UI is built later on the event thread, so startModule returns before fields such as
        // tree, viewer and scriptEditor are set.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                viewer = SceneScriptViewer.newInstance();
                JButton newScriptButton = new JButton(Icons.NEW_SCRIPT);
                installNewScriptButtonListener(newScriptButton);
                compileButton = new JButton(Icons.COMPILE_SCRIPT);
                compileButton.setToolTipText("Compile and save");
                installCompileListener(compileButton);
                JPanel scriptEditorPanel = new JPanel(new BorderLayout());
                JPanel scriptEditorToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
                scriptEditorToolbar.setBorder(new TitledBorder("Script controls"));
                scriptEditorToolbar.add(newScriptButton);
                scriptEditorToolbar.add(compileButton);
                scriptEditor = ScriptEditor.newInstance();
                scriptEditorPanel.add(scriptEditorToolbar, BorderLayout.NORTH);
                JPanel outputConsole = new JPanel(new BorderLayout());
                JTextPane consoleContent = new JTextPane();
                JScrollPane consoleScroller = new JScrollPane(consoleContent);
                outputConsole.add(consoleScroller);
                consoleContent.setEditable(false);
                outputConsole.setBorder(new TitledBorder("Compilation output"));
                JSplitPane editorSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scriptEditor.getComponent(), outputConsole);
                scriptEditorPanel.add(editorSplit);
                // Hidden until showScriptEditorScreen, so nothing is editable before a script is
                // chosen.
                editorSplit.setVisible(false);
                scriptEditorScreen = editorSplit;
                // The root group is created here and not stored; groups saved with this id as
                // parent are attached to it when the tree is loaded.
                ScriptDataGroup rootGroup = new ScriptDataGroup();
                rootGroup.setId(ROOT_ID);
                rootGroup.setName(ROOT_ID);
                root = new DefaultMutableTreeNode(rootGroup);
                model = new DefaultTreeModel(root);
                tree = new JTree(model);
                tree.setExpandsSelectedPaths(true);
                JScrollPane treeScroller = new JScrollPane(tree);
                JPanel treePanel = new JPanel(new BorderLayout());
                treePanel.add(treeScroller);
                JPanel groupControlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JButton addGroupButton = new JButton("New Group");
                removeGroupButton = new JButton("Remove Group");
                groupControlPanel.add(addGroupButton);
                groupControlPanel.add(removeGroupButton);
                // Starts disabled because nothing is selected; the selection handlers enable it
                // only for a group other than the root.
                removeGroupButton.setEnabled(false);
                addGroupButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        PopupInput input = PopupInput.newInstance("New Group name", new Callback(ScriptManagerModuleImpl.this) {
                            @Override
                            public void call() {
                                createNewGroup((String) get("input"));
                            }
                        });
                        input.popup(addGroupButton, 0, addGroupButton.getHeight());
                    }
                });
                removeGroupButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Acts on the current selection, which the button state limits to a group
                        // other than the root.
                        deleteTreeElement((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent());
                    }
                });
                treePanel.add(groupControlPanel, BorderLayout.NORTH);
                treePanel.setBorder(new TitledBorder("Script Groups"));
                JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, scriptEditorPanel);
                JPanel contentPane = new JPanel(new BorderLayout());
                contentPane.setName("Script Archive");
                contentPane.add(splitter);
                // Any edit clears the compiled state and so enables the compile button.
                scriptEditor.addEditNotifiable(new Runnable() {
                    @Override
                    public void run() {
                        scriptCodeChanged();
                    }
                });
                consoleText = consoleContent;
                // Disabled until the first edit, since no script is open yet.
                compileButton.setEnabled(false);
                scriptManagerComponent = contentPane;
                // The tree is filled before the selection, drag and mouse listeners are attached.
                loadDataFromDatabase();
                installTreeSelectionListener(tree);
                installTreeDragListener(tree);
                installTreeMouseListener(tree);
                installScriptViewerListener(viewer);
                // The archive panel goes to the main window's center and the scene viewer to its
                // east tabbed area.
                getModule(MainWindowModule.class).popupComponent(contentPane, MainWindowModule.PopupComponentLocation.CENTER);
                getModule(MainWindowModule.class).popupComponent(viewer.getComponent(), MainWindowModule.PopupComponentLocation.EAST_TABBED);
            }
        });
    }

    private void installScriptViewerListener(SceneScriptViewer v) {
        // Three viewer events, each carrying a script id: a drop loads the record and adds a
        // button for it, start sends an AddScript request to the scene graph, and stop sends a
        // RemoveScript request.
        v.addDataEventListener(new DataEventListener() {
            @Override
            public void dataEventPerformed(DataEvent e) {
                if (e.get(SceneScriptViewer.Event.class) == SceneScriptViewer.Event.SCRIPT_ID_DROP) {
                    String scriptId = e.get(String.class);
                    ScriptData data = loadScriptData(scriptId);
                    v.createScriptButton(data);
                } else if (e.get(SceneScriptViewer.Event.class) == SceneScriptViewer.Event.START_SCRIPT) {
                    String scriptId = e.get(String.class);
                    DebugPrinter.print("ScriptManagerModule", "Start Script: " + scriptId);
                    // Here this is the anonymous listener, not the module, so the request carries
                    // the listener as its source.
                    AddScript request = new AddScript(this, scriptId);
                    getModule(SceneGraphModule.class).addScript(request);
                } else if (e.get(SceneScriptViewer.Event.class) == SceneScriptViewer.Event.STOP_SCRIPT) {
                    String scriptId = e.get(String.class);
                    RemoveScript request = new RemoveScript(this, scriptId);
                    getModule(SceneGraphModule.class).removeScript(request);
                }
            }
        });
    }

    /**
     * Scripts and groups are only marked trashed, never deleted. The record keeps its id,
     * loadDataFromDatabase skips it, and any running copy is removed from the scene. A group takes
     * its subgroups and scripts with it, and its parent is selected.
     */
    private void deleteTreeElement(DefaultMutableTreeNode group) {
        Object data = group.getUserObject();
        if (data instanceof ScriptDataGroup) {
            ScriptDataGroup scriptGroup = (ScriptDataGroup) data;
            // Collections.list copies the children first, so removing child nodes during the
            // recursion does not disturb the loop. For a group holding script S and subgroup H
            // with script T, T is trashed and stopped, then H, then S, then the group.
            for (Object child : Collections.list(group.children())) {
                deleteTreeElement((DefaultMutableTreeNode) child);
            }
            scriptGroup.setTrashed(true);
            storeGroup(scriptGroup);
            // The parent is selected before the node is removed, so the group handler runs for the
            // parent and sets the remove button for it.
            tree.setSelectionPath(new TreePath(model.getPathToRoot(group.getParent())));
            model.removeNodeFromParent(group);
        } else if (data instanceof ScriptInfo) {
            ScriptInfo scriptInfo = (ScriptInfo) data;
            ScriptData scriptData = loadScriptData(scriptInfo.getScriptId());
            scriptData.setTrashed(true);
            storeScript(scriptData);
            model.removeNodeFromParent(group);
            // A stop request goes to the scene graph for each trashed script, running or not.
            RemoveScript request = new RemoveScript(this, scriptInfo.getScriptId());
            getModule(SceneGraphModule.class).removeScript(request);
        }
    }

    /**
     * A group node holds the stored group object, so renaming it updates the label directly; a
     * script node holds a separate ScriptInfo, so both it and the stored record are updated.
     */
    private void renameTreeElement(DefaultMutableTreeNode node, String newName) {
        Object data = node.getUserObject();
        if (data instanceof ScriptDataGroup) {
            ScriptDataGroup group = (ScriptDataGroup) data;
            group.setName(newName);
            storeGroup(group);
            // Repainting redraws the label with the new name.
            tree.repaint();
        } else if (data instanceof ScriptInfo) {
            ScriptInfo info = (ScriptInfo) data;
            ScriptData scriptData = loadScriptData(info.getScriptId());
            scriptData.setName(newName);
            storeScript(scriptData);
            info.setScriptName(newName);
            tree.repaint();
        }
    }

    private void installTreeMouseListener(final JTree target) {
        // Atomic references act as mutable holders that the menu actions and the mouse listener
        // share; they keep the node and point of the last right press.
        final AtomicReference<Point> popupLocation = new AtomicReference<Point>();
        final AtomicReference<DefaultMutableTreeNode> selectedNode = new AtomicReference<DefaultMutableTreeNode>(null);
        final JPopupMenu popup = new JPopupMenu();
        popup.add(new AbstractAction("Delete") {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteTreeElement(selectedNode.get());
            }
        });
        popup.add(new AbstractAction("Rename") {
            @Override
            public void actionPerformed(ActionEvent e) {
                PopupInput input = PopupInput.newInstance("Insert New Name", new Callback(ScriptManagerModuleImpl.this) {
                    @Override
                    public void call() {
                        String newName = (String) get("input");
                        // An empty or cancelled name leaves the element unchanged.
                        if (newName == null || newName.length() == 0) {
                            return;
                        }
                        renameTreeElement(selectedNode.get(), newName);
                    }
                });
                Point p = popupLocation.get();
                // The rename prompt opens at the point where the menu was invoked.
                input.popup(tree, p);
            }
        });
        target.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    TreePath path = target.getPathForLocation(e.getX(), e.getY());
                    if (path == null) {
                        return;
                    }
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                    // The root has no menu, so it cannot be deleted or renamed from here.
                    if (node == root) {
                        return;
                    }
                    selectedNode.set(node);
                    popupLocation.set(e.getPoint());
                    popup.show(target, e.getX(), e.getY());
                }
            }
        });
    }

    private void installTreeCellRenderer(JTree target) {
        target.setCellRenderer(new TreeCellPainter());
    }

    private void installTreeSelectionListener(JTree target) {
        target.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                TreePath path = e.getNewLeadSelectionPath();
                // A cleared selection has no new lead path and changes nothing.
                if (path == null) {
                    return;
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Object value = node.getUserObject();
                if (value instanceof ScriptDataGroup) {
                    scriptDataGroupSelected((ScriptDataGroup) value);
                } else if (value instanceof ScriptInfo) {
                    scriptInfoSelected((ScriptInfo) value);
                }
            }
        });
    }

    private void installTreeDragListener(final JTree tree) {
        // Drags use the link action and start only on script nodes; group nodes and empty space
        // start no drag.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_LINK, new DragGestureListener() {
            @Override
            public void dragGestureRecognized(DragGestureEvent dge) {
                Point p = dge.getDragOrigin();
                TreePath path = tree.getPathForLocation(p.x, p.y);
                if (path == null) {
                    return;
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Object data = node.getUserObject();
                if (data instanceof ScriptInfo) {
                    ScriptInfo info = (ScriptInfo) data;
                    // The transferable carries only the script id.
                    Transferable t = ScriptIdTransferable.newInstance(info.getScriptId());
                    dge.startDrag(DragSource.DefaultLinkDrop, t);
                }
            }
        });
    }

    private void scriptDataGroupSelected(ScriptDataGroup group) {
        // The root is recognised by its id, and only other groups can be removed.
        if (group.getId().equals(ROOT_ID)) {
            removeGroupButton.setEnabled(false);
        } else {
            removeGroupButton.setEnabled(true);
        }
    }

    private void scriptInfoSelected(ScriptInfo info) {
        // A script is not a group, so remove is disabled.
        removeGroupButton.setEnabled(false);
        ScriptData scriptData = loadScriptData(info.getScriptId());
        // The editor is cleared before the new record is loaded into it.
        scriptEditor.clear();
        scriptEditor.setScriptData(scriptData);
        setEditedScript(scriptData);
        showScriptEditorScreen();
        // Disabling comes last, so even if filling the editor raises edit notifications the button
        // ends disabled; the loaded sources match the stored code.
        compileButton.setEnabled(false);
    }

    @Override
    public Script loadScript(String id) {
        DebugPrinter.print(this, "Load Script Request: "+id);
        ScriptData data = loadScriptData(id);
        DebugPrinter.print(this, "Script Data Load: \n"+data.getSourceCode());
        try {
            Script script = ScriptLoader.newInstance().loadScript(data);
            return script;
        } catch (Exception ex) {
            DebugPrinter.stackPrint("BUG BUG BUG");
            throw new RuntimeException(ex);
        }
    }

    private ScriptData loadScriptData(String id) {
        DatabaseModule db = getModule(DatabaseModule.class);
        return db.load(DB, id, ScriptData.class);
    }

    /**
     * Called on every edit notification and after creating a script.
     */
    private void scriptCodeChanged() {
        setCompiledState(false);
    }

    /**
     * Builds the tree in three passes over a map from group id to node, seeded with the root under
     * its id. Trashed groups and scripts are skipped.
     */
    private void loadDataFromDatabase() {
        DatabaseModule db = getModule(DatabaseModule.class);
        final HashMap<String, DefaultMutableTreeNode> nodes = new HashMap<String, DefaultMutableTreeNode>();
        nodes.put(ROOT_ID, root);
        db.foreach(DB, ScriptDataGroup.class, new VFunction1<ScriptDataGroup>() {
            @Override
            public void vApply(ScriptDataGroup group) {
                if (group.getTrashed()) {
                    return;
                }
                // Group nodes are created detached first, so in the last pass a child group can be
                // linked even when it was read before its parent.
                nodes.put(group.getId(), new DefaultMutableTreeNode(group));
            }
        });
        // Add script node to group nodes.
        db.foreach(DB, ScriptData.class, new VFunction1<ScriptData>() {
            @Override
            public void vApply(ScriptData data) {
                if (data.getTrashed()) {
                    return;
                }
                String groupId = data.getGroupId();
                // This needs each untrashed script's group id to name an untrashed group or the
                // root; deleteTreeElement keeps this by trashing a group's scripts with it.
                DefaultMutableTreeNode parent = nodes.get(groupId);
                parent.add(new DefaultMutableTreeNode(new ScriptInfo(data.getId(), data.getName())));
            }
        });
        // Add group nodes to parents
        for (DefaultMutableTreeNode node : nodes.values()) {
            if (node == root) {
                continue;
            }
            ScriptDataGroup group = (ScriptDataGroup) node.getUserObject();
            DefaultMutableTreeNode parent = nodes.get(group.getParentId());
            parent.add(node);
        }
        // The nodes were linked directly rather than through the model, so reload tells the tree
        // to redraw the whole structure.
        model.setRoot(root);
        model.reload();
    }

    @Override
    public Collection<String> getInstalledScripts() {
        // Reads viewer, which is set only once startModule's UI task has run.
        return viewer.getInstalledScripts();
    }

    @Override
    public void setInstalledScripts(Collection<String> scripts) {
        // Removal is queued first and each button creation after it, and the event queue runs them
        // in order; for ids A and B the viewer is cleared, then A and B are added.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                viewer.removeAllScriptButtons();
            }
        });
        for (String id : scripts) {
            // Records are loaded on the calling thread and only the button creation runs on the
            // event thread.
            final ScriptData data = loadScriptData(id);
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    viewer.createScriptButton(data);
                }
            });
        }
    }

    private ScriptDataGroup loadGroup(String id) {
        DatabaseModule db = getModule(DatabaseModule.class);
        return db.load(DB, id, ScriptDataGroup.class);
    }

    /**
     * Collects every untrashed script record in the store into a new list, which is empty when
     * there are none.
     */
    private Collection<ScriptData> loadScripts(String groupId) {
        final ArrayList<ScriptData> data = new ArrayList<ScriptData>();
        DatabaseModule db = getModule(DatabaseModule.class);
        db.foreach(DB, ScriptData.class, new VFunction1<ScriptData>() {
            @Override
            public void vApply(ScriptData arg) {
                if (arg.getTrashed()) {
                    return;
                }
                data.add(arg);
            }
        });
        return data;
    }

    private String generateScriptId() {
        DatabaseModule db = getModule(DatabaseModule.class);
        // Script and group ids draw from one generator record; it is created on first use when the
        // store has none.
        UIDGenerator gen = db.load(DB, UID_GENERATOR_ID, UIDGenerator.class);
        if (gen == null) {
            gen = new UIDGenerator();
        }
        String id = gen.generateNextUID();
        // The advanced generator is saved before the id is returned, so the next call continues
        // from it.
        db.store(DB, gen, UID_GENERATOR_ID);
        // The Script prefix is added only to script ids.
        return "Script" + id;
    }

    /**
     * A null or empty name is ignored. The group becomes a child of the current group and is
     * selected.
     */
    private void createNewGroup(String name) {
        if (name == null || name.length() == 0) {
            return;
        }
        // The new group goes under the group from getCurrentGroup; with a script selected, that is
        // the script's group.
        ScriptDataGroup parent = getCurrentGroup();
        ScriptDataGroup group = new ScriptDataGroup();
        group.setId(generateGroupId());
        group.setName(name);
        group.setParentId(parent.getId());
        storeGroup(group);
        // The parent node is found by equality on its group object.
        DefaultMutableTreeNode parentNode = findNode(parent);
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(group);
        model.insertNodeInto(child, parentNode, parentNode.getChildCount());
        // Selecting the new group runs the group handler, which enables the remove button for it.
        tree.setSelectionPath(new TreePath(model.getPathToRoot(child)));
    }

    /**
     * Same steps as generateScriptId, but the generator value is returned without a prefix.
     */
    private String generateGroupId() {
        DatabaseModule db = getModule(DatabaseModule.class);
        UIDGenerator gen = db.load(DB, UID_GENERATOR_ID, UIDGenerator.class);
        if (gen == null) {
            gen = new UIDGenerator();
        }
        String id = gen.generateNextUID();
        db.store(DB, gen, UID_GENERATOR_ID);
        return id;
    }
}
