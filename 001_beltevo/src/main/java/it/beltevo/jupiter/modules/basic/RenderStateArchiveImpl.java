/*
 * Keeps a persistent archive of render state packs, sorted into a tree of groups, and shows it as
 * a Swing panel in the main window. startModule schedules createUi on the event thread; createUi
 * builds the tree and display, loads stored groups into the tree, then selects the root so the
 * selection listener fills the display through a background scan. Dropping wrappers on the display
 * serializes them into one binary pack, stored under a fresh uid in the selected group. Dragging a
 * token reads its pack back into wrappers, and dropping it on a tree node moves it to that group.
 * Groups, packs and the uid generator all live in the one store named by DB.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.Function1;
import it.beltevo.jupiter.ds.VFunction1;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.RenderStateArchive;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.common.UIDGenerator;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.renderstatearchive.RenderStateData;
import it.beltevo.jupiter.modules.basic.renderstatearchive.RenderStateDataGroup;
import it.beltevo.jupiter.modules.basic.renderstatearchive.RenderStateDataToken;
import it.beltevo.jupiter.uicomponents.LabeledBorder;
import it.beltevo.jupiter.uicomponents.PopupInput;
import it.beltevo.jupiter.uicomponents.WrapperListDataFlavor;
import it.beltevo.jupiter.uicomponents.WrapperListTransferable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RenderStateArchiveImpl extends DefaultModule implements RenderStateArchive {
    
    /**
     * Name of the single store that holds groups, packs and the uid generator; GEN is the key the
     * generator is saved under in that store.
     */
    private static final String DB = "renderstatearchive";
    private static final String GEN = "rsauidgenerator";
    /**
     * User object of the tree root, with uid "Default". Stored groups whose parent uid is
     * "Default" hang under the root. It is built in createUi and is not written to the store by
     * this class.
     */
    private RenderStateDataGroup defaultGroup;
    private DefaultMutableTreeNode treeRoot;
    private DefaultTreeModel treeModel;
    private JTree tree;
    private JButton createGroup;
    private JButton removeGroup;
    private JPanel display;
    private PopupInput popupInput;
    /**
     * Display workers started by displayTokens. They are cancelled and cleared whenever another
     * group is displayed, so a scan that is still running for the previous group can't add tokens
     * to the new view. Finished workers stay listed until that next clear.
     */
    private LinkedList<SwingWorker<?,?>> workingWorkers;

    public static RenderStateArchiveImpl newInstance() {
        return new RenderStateArchiveImpl();
    }
    
    /**
     * Swing components must be built on the event dispatch thread, so createUi is queued there
     * rather than run on the caller's thread.
     */
    public void startModule() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                createUi();
            }
        });
    }

    /**
     * Token and point from the last right click. showRenderStateDataTokenPopup sets them before
     * the menu opens, and the Rename and Trash actions read them back.
     */
    private final DisplayPopupData DISPLAY_POPUP_DATA = new DisplayPopupData();
    /**
     * context menu mouse right click on any render state data token
     */
    private JPopupMenu tokenPopup;

    /**
     * Trash is a soft delete: the pack keeps its record but is stored with the trashed flag set.
     * displayTokens skips trashed packs, so the token does not come back when the group is shown
     * again.
     */
    private void trashItemActionPerformed() {
        RenderStateDataToken token = DISPLAY_POPUP_DATA.getTarget();
        RenderStateData data = token.getRenderStateData();
        data.setTrashed(true);
        storeRenderStateData(data);
        display.remove(token);
        display.revalidate();
        display.repaint();
    }

    /**
     * The callback runs only when the user submits a name. A null or empty name leaves the pack
     * unchanged. Otherwise the label is stored and handed back to the token so it can show the new
     * label.
     */
    private void renameItemActionPerformed() {
        PopupInput pi = PopupInput.newInstance("New name", new Callback(this) {
            @Override
            public void call() {
                String name = (String) get("input");
                if (name != null && name.length() > 0) {
                    RenderStateDataToken target = DISPLAY_POPUP_DATA.getTarget();
                    RenderStateData data = target.getRenderStateData();
                    data.setLabel(name);
                    storeRenderStateData(data);
                    target.setRenderStateData(data);
                }
            }
        });
        pi.popup(DISPLAY_POPUP_DATA.getTarget(), DISPLAY_POPUP_DATA.getPopupPoint());
    }

    /**
     * Order matters here: every field is assigned before any listener can fire. loadGroups fills
     * the tree before the root is selected, and that selection triggers the first displayTokens
     * call. The panel is handed to the main window last, once it is complete.
     */
    private void createUi() {
        tokenPopup = new JPopupMenu();
        tokenPopup.add(new AbstractAction("Rename") {
            public void actionPerformed(ActionEvent e) {
                renameItemActionPerformed();
            }
        });
        tokenPopup.add(new AbstractAction("Trash") {
            public void actionPerformed(ActionEvent e) {
                trashItemActionPerformed();
            }
        });
        workingWorkers = new LinkedList<SwingWorker<?, ?>>();
        popupInput = PopupInput.newInstance("Insert Group Name", new Callback(this) {
            @Override
            public void call() {
                popupInputEventPerformed((String) get("input"));
            }
        });
        createGroup = new JButton("New Group");
        removeGroup = new JButton("Remove Group");
        defaultGroup = new RenderStateDataGroup();
        defaultGroup.setLabel("Default");
        defaultGroup.setUid("Default");
        treeRoot = new DefaultMutableTreeNode(defaultGroup);
        treeModel = new DefaultTreeModel(treeRoot);
        tree = new JTree(treeModel);
        // Lets select(childNode) in createGroup expand the parent, so a newly created group is
        // visible at once.
        tree.setExpandsSelectedPaths(true);
        display = new JPanel(TableLayout.newInstance());
        // Starts disabled because nothing is selected yet; treeSelectionEventPerformed enables it
        // only for nodes other than the root.
        removeGroup.setEnabled(false);
        removeGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeSelectedGroup();
            }
        });
        createGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popupInput.popup(createGroup, 0, createGroup.getHeight());
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                treeSelectionEventPerformed(e);
            }
        });
        JScrollPane displayScroller = new JScrollPane(display);
        JComponent dropHint = Utils.newDropHint("You can drop a <font color=red>Render State</font> in this panel", Color.yellow, 2);
        JComponent dragHint = Utils.newDragHint("You can drag one of these render state to the <font color=red>Render State Editor</font><br/>"
            + "you can drag one of these render state in a <font color=red>tree node</font> on the left", Color.yellow, 2);
        JPanel dndHints = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dndHints.add(dragHint);
        dndHints.add(dropHint);
        displayScroller.setColumnHeaderView(dndHints);
        JPanel displayContainer = new JPanel(new BorderLayout());
        displayContainer.add(displayScroller);
        displayContainer.setBorder(LabeledBorder.newInstance("Archived States",10));
        JPanel buttonGroup = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonGroup.add(createGroup);
        buttonGroup.add(removeGroup);
        JScrollPane treeScroller = new JScrollPane(tree);
        treeScroller.setColumnHeaderView(Utils.newDropHint("You can drop a <font color=red>Render State</font> in this tree", Color.yellow, 2));
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.add(buttonGroup, BorderLayout.NORTH);
        treePanel.add(treeScroller, BorderLayout.CENTER);
        treePanel.setBorder(new TitledBorder("Render State Groups"));
        JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                treePanel,
                displayContainer);
        JPanel container = new JPanel(new BorderLayout());
        container.add(splitter);
        container.setName("Render State Archive");
        // The display accepts wrapper lists offered in DRAG_FLAVOR and turns them into new packs.
        // The tree accepts packs dragged out of the display and moves them between groups.
        new DropTarget(display, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent dtde) {
                displayDropEventPerformed(dtde);
            }
        });
        new DropTarget(tree, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent dtde) {
                treeDropEventPerformed(dtde);
            }
        });
        // Drags from the display are link drags, matching the ACTION_LINK accepted by
        // treeDropEventPerformed.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(display, DnDConstants.ACTION_LINK, new DragGestureListener() {
            public void dragGestureRecognized(DragGestureEvent dge) {
                displayDragEventPerformed(dge);
            }
        });
        display.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent e) {
                displayMouseEventPerformed(e);
            }
        });
        loadGroups();
        // Nothing is selected before this call, so it changes the selection and fires the
        // listener, which displays the Default group's packs.
        tree.setSelectionPath(new TreePath(treeRoot));
        getModule(MainWindowModule.class).popupComponent(container, MainWindowModule.PopupComponentLocation.CENTER);
    }//createUI

    /**
     * location is in the token's own coordinates, because the menu is shown relative to the token.
     */
    private void showRenderStateDataTokenPopup(RenderStateDataToken token, Point location) {
        DISPLAY_POPUP_DATA.setTarget(token);
        DISPLAY_POPUP_DATA.setPopupPoint(location);
        tokenPopup.show(token, location.x, location.y);
    }

    private void displayMouseEventPerformed(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            // getComponentAt returns the display itself when the click lands outside every child,
            // so a right click on empty space opens no menu.
            Component c = display.getComponentAt(e.getPoint());
            if (c instanceof RenderStateDataToken) {
                // The click point is converted from display coordinates into token coordinates to
                // match what showRenderStateDataTokenPopup expects.
                showRenderStateDataTokenPopup((RenderStateDataToken) c, SwingUtilities.convertPoint(display, e.getPoint(), c));
            }
        }
    }

    private void treeSelectionEventPerformed(TreeSelectionEvent e) {
        // The lead path is null when the selection has been cleared; the display is then left as
        // it is.
        TreePath path = e.getNewLeadSelectionPath();
        if (path != null) {
            // The Default root can never be removed, only its subgroups.
            removeGroup.setEnabled(path.getLastPathComponent() != treeRoot);
            RenderStateDataGroup selectedGroup = getGroup(path.getLastPathComponent());
            DebugPrinter.print(this, "Displaying tokens for group " + selectedGroup);
            displayTokens(selectedGroup);
        }
    }

    /**
     * Works in two passes because a child group may be read before its parent. The first pass maps
     * every uid to a fresh node, with the root under "Default". The second attaches each node to
     * the node of its parent uid. Each stored group's parent uid must therefore be "Default" or
     * the uid of another stored group.
     */
    private void loadGroups() {
        final Map<String, DefaultMutableTreeNode> groupMap = new HashMap<String, DefaultMutableTreeNode>();
        groupMap.put(defaultGroup.getUid(), treeRoot);
        DatabaseModule db = getModule(DatabaseModule.class);
        db.foreach(DB, RenderStateDataGroup.class, new VFunction1<RenderStateDataGroup>(){
            public void vApply(RenderStateDataGroup arg) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(arg);
                groupMap.put(arg.getUid(), node);
            }
        });
        // Siblings are added in HashMap iteration order, so their order in the tree is not the
        // order in which they were stored.
        for (DefaultMutableTreeNode node : groupMap.values()) {
            if (node != treeRoot) {
                RenderStateDataGroup group = (RenderStateDataGroup) node.getUserObject();
                DefaultMutableTreeNode parentNode = groupMap.get(group.getParentUid());
                parentNode.add(node);
            }
        }
        // The nodes were attached directly rather than through the model, so the whole model is
        // reloaded to make the JTree pick up the new structure.
        treeModel.reload();
    }
    
    private void shutdownWorkers() {
        for (SwingWorker<?, ?> w : workingWorkers) {
            // cancel(true) may also interrupt the worker thread. The worker checks isCancelled
            // itself, both in the scan and in process.
            w.cancel(true);
        }
        workingWorkers.clear();
    }
    
    /**
     * Clears the display and starts one worker per call. Its doInBackground scans every stored
     * pack and publishes the ones whose group uid matches and that are not trashed. process runs
     * on the event thread and adds one token per published pack. Cancellation is checked on both
     * sides, because chunks published before a cancel can still reach process afterwards.
     */
    private void displayTokens(RenderStateDataGroup group) {
        shutdownWorkers();
        display.removeAll();
        // Copied into a final local so the anonymous worker can read it from its background
        // thread.
        final String TARGET_ID = group.getUid();
        SwingWorker<Void, RenderStateData> worker = new SwingWorker<Void, RenderStateData>() {
            protected Void doInBackground() throws Exception {
                DebugPrinter.print(this, "Scanning...");
                if (isCancelled()) {
                    return null;
                }
                DatabaseModule db = getModule(DatabaseModule.class);
                // The value returned is handed back to foreach: true once the worker is cancelled,
                // null for every other pack.
                db.foreach(DB, RenderStateData.class, new Function1<RenderStateData, Boolean>() {
                    public Boolean apply(RenderStateData arg) {
                        if (isCancelled()) {
                            return true;
                        }
                        // Each stored pack must have a non-null group uid, because equals is
                        // called on it.
                        if (arg.getGroupUid().equals(TARGET_ID) && !arg.getTrashed()) {
                            publish(arg);
                        }
                        return null;
                    }//apply
                });//foreach
                return null;
            }//doInBackground
            
            @Override
            protected void process(List<RenderStateData> values) {
                for (RenderStateData d : values) {
                    if (isCancelled()) {
                        return;
                    }
                    RenderStateDataToken token = RenderStateDataToken.newInstance(d);
                    if (isCancelled()) {
                        return;
                    }
                    // Tokens are added in the order foreach delivers the packs, one revalidate and
                    // repaint per token.
                    display.add(token);
                    display.revalidate();
                    display.repaint();
                }
            }
        };
        workingWorkers.add(worker);
        worker.execute();
        // Repaints right after removeAll, so the previous group's tokens disappear before the
        // worker publishes anything.
        display.revalidate();
        display.repaint();
    }

    /**
     * Only a drag that starts on a token begins a transfer. The transfer carries both the pack uid
     * and its deserialized wrappers, offered in DROP_FLAVOR. treeDropEventPerformed reads the uid
     * to regroup the pack.
     */
    private void displayDragEventPerformed(DragGestureEvent e) {
        Point location = e.getDragOrigin();
        Component target = display.getComponentAt(location);
        if (target instanceof RenderStateDataToken) {
            RenderStateDataToken token = (RenderStateDataToken) target;
            RenderStateData data = token.getRenderStateData();
            Collection<RenderStateDataWrapper> wrappers = readWrappers(data.getBinaryData());
            Transferable t = WrapperListTransferable.newInstance(data.getUid(),wrappers,WrapperListDataFlavor.DROP_FLAVOR);
            e.startDrag(DragSource.DefaultLinkDrop, t);
        }
    }

    /**
     * Pack format: repeated pairs of an int StateType ordinal followed by that wrapper's own
     * binary data, closed by the int 3599. For example, two wrappers give ordinal A, A's bytes,
     * ordinal B, B's bytes, 3599. Any exception is logged and the wrappers read up to that point
     * are returned.
     */
    private Collection<RenderStateDataWrapper> readWrappers(byte[] data) {
        RenderStateFactory factory = getModule(RenderStateFactory.class);
        ArrayList<RenderStateDataWrapper> wrappers = new ArrayList<RenderStateDataWrapper>();
        RenderState.StateType[] types = RenderState.StateType.values();
        DataInput in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            int tokenType = in.readInt();
            // 3599 marks the end of the series
            while (tokenType != 3599) {
                // The ordinal is mapped back through the enum's values() array, so reading depends
                // on StateType keeping the same order it had when the pack was written.
                RenderStateDataWrapper w = factory.newWrapper(types[tokenType]);
                w.readBinary(in);
                wrappers.add(w);
                tokenType = in.readInt();
            }
        } catch (Exception ex) {
            DebugPrinter.print(this, "Unexpected exception");
            ex.printStackTrace();
        }
        return wrappers;
    }

    /**
     * Returns null when the point is not on a tree row.
     */
    private RenderStateDataGroup getGroupAt(Point p) {
        TreePath path = tree.getPathForLocation(p.x,p.y);
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            return (RenderStateDataGroup) node.getUserObject();
        }
        return null;
    }
    
    /**
     * The drop is accepted if it lands on a group and offers either flavor, and rejected
     * otherwise. Only a transfer offering DROP_FLAVOR without DRAG_FLAVOR is regrouped by its uid.
     * Any other accepted transfer is completed as successful without changing anything.
     */
    private void treeDropEventPerformed(DropTargetDropEvent e) {
        RenderStateDataGroup group = getGroupAt(e.getLocation());
        if (group != null) {
            if (e.isDataFlavorSupported(WrapperListDataFlavor.DRAG_FLAVOR) || e.isDataFlavorSupported(WrapperListDataFlavor.DROP_FLAVOR)) {
                e.acceptDrop(DnDConstants.ACTION_LINK);
                Transferable t = e.getTransferable();
                if (!t.isDataFlavorSupported(WrapperListDataFlavor.DRAG_FLAVOR) && t.isDataFlavorSupported(WrapperListDataFlavor.DROP_FLAVOR)) {
                    try {                        
                        String uid = (String) t.getTransferData(WrapperListTransferable.uidFlavor);
                        regroupRenderStateData(uid, group);
                        e.dropComplete(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        e.dropComplete(false);
                    }
                } else {
                    e.dropComplete(true);
                }
                return;
            }
        }
        e.rejectDrop();
    }

    /**
     * Nothing happens when the pack already belongs to newGroup. Otherwise the new group uid is
     * stored. The token is removed only when the shown group differs from newGroup. Example:
     * dragging a pack from the Default view onto group X stores X and removes the token; dropping
     * it on Default changes nothing.
     */
    private void regroupRenderStateData(String dataUid, RenderStateDataGroup newGroup) {
        RenderStateData data = loadRenderStateData(dataUid);
        if (!data.getGroupUid().equals(newGroup.getUid())) {
            data.setGroupUid(newGroup.getUid());
            storeRenderStateData(data);
            RenderStateDataGroup current = getSelectedGroup();
            if (!current.getUid().equals(newGroup.getUid())) {
                removeDisplayedToken(data.getUid());
            }
        }
    }

    /**
     * Removes only the first token with that uid and stops there.
     */
    private void removeDisplayedToken(String renderStateDataUid) {
        for (Component c : display.getComponents()) {
            if (c instanceof RenderStateDataToken) {
                RenderStateDataToken token = (RenderStateDataToken) c;
                if (token.getRenderStateData().getUid().equals(renderStateDataUid)) {
                    display.remove(c);
                    display.revalidate();
                    display.repaint();
                    return;
                }
            }
        }
    }

    private RenderStateData loadRenderStateData(String uid) {
        DatabaseModule db = getModule(DatabaseModule.class);
        return db.load(DB, uid, RenderStateData.class);
    }

    /**
     * Accepts only transfers that offer DRAG_FLAVOR, whose data is read as a collection of
     * wrappers. Anything else is rejected and logged.
     */
    private void displayDropEventPerformed(DropTargetDropEvent e) {
        if (e.isDataFlavorSupported(WrapperListDataFlavor.DRAG_FLAVOR)) {
            e.acceptDrop(DnDConstants.ACTION_LINK);
            Transferable t = e.getTransferable();
            try {
                Collection<?> data = Collection.class.cast(t.getTransferData(WrapperListDataFlavor.DRAG_FLAVOR));
                dropRenderStateWrappers(data);
                e.dropComplete(true);
            } catch (Exception ex) {
                DebugPrinter.print(this, "Unexpected exception raised");
                ex.printStackTrace();
                e.dropComplete(false);
            }
        } else {
            e.rejectDrop();
            DebugPrinter.print(this, "Data drop not supported by render state archive display");
        }
    }

    /**
     * Serializes the wrappers in the format that readWrappers reads, then asks the user for a
     * name. A cancelled or empty name discards the bytes and stores nothing. Otherwise a new pack
     * with a fresh uid is stored in the selected group and its token is appended to the display.
     */
    private void dropRenderStateWrappers(Collection<?> data) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        for (Object element : data) {
            RenderStateDataWrapper wrapper = (RenderStateDataWrapper) element;
            try {
                // The ordinal written here is the index readWrappers uses into StateType.values().
                out.writeInt(wrapper.getTargetStateType().ordinal());
                wrapper.writeBinary(out);
            } catch (IOException ex) {
                DebugPrinter.print(this, "Unexpected exception");
                ex.printStackTrace();
            }
        }
        try {
            //end of series marker
            out.writeInt(3599);
        } catch (IOException ex) {
            DebugPrinter.print(this, "Unexpected exception");
            ex.printStackTrace();
        }
        byte[] binaryPack = buffer.toByteArray();
        Frame parent = JOptionPane.getFrameForComponent(display);
        String packName = JOptionPane.showInputDialog(parent, "Type a name for the render state pack", "New name", JOptionPane.QUESTION_MESSAGE);
        if (packName != null && packName.length() > 0) {
            RenderStateDataGroup group = getSelectedGroup();
            RenderStateData renderStateData = new RenderStateData();
            renderStateData.setBinaryData(binaryPack);
            renderStateData.setGroupUid(group.getUid());
            renderStateData.setLabel(packName);
            renderStateData.setUid(generateUID());
            storeRenderStateData(renderStateData);
            RenderStateDataToken token = RenderStateDataToken.newInstance(renderStateData);
            display.add(token);
            display.revalidate();
            display.repaint();
        }//if packName!=null)
    }//dropRenderStateWrappers(Collection)

    /**
     * The pack is stored under its uid, so storing again with the same uid replaces the earlier
     * record.
     */
    private void storeRenderStateData(RenderStateData d) {
        DebugPrinter.print(this, "Storing render state data "  + d.getLabel() + " for parent " + d.getGroupUid());
        DatabaseModule db = getModule(DatabaseModule.class);
        db.store(DB, d, d.getUid());
    }

    /**
     * A null input, for example from a cancelled prompt, or an empty one creates no group.
     */
    private void popupInputEventPerformed(String input) {
        if (input != null && input.length() > 0) {
            createGroup(input);
        }
    }

    /**
     * The new group becomes a child of the selected group, or of Default when nothing is selected.
     * It is stored before its node is inserted through the model, so the tree refreshes; selecting
     * it expands its parent and shows its (empty) panel.
     */
    private void createGroup(String label) {
        RenderStateDataGroup parent = getSelectedGroup();
        RenderStateDataGroup newGroup = new RenderStateDataGroup();
        newGroup.setLabel(label);
        newGroup.setUid(generateUID());
        newGroup.setParentUid(parent.getUid());
        storeGroup(newGroup);
        DefaultMutableTreeNode parentNode = findNode(parent.getUid());
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(newGroup);
        treeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
        select(childNode);
    }

    /**
     * Breadth-first search that uses the growing list as a queue, with i as its head; the capacity
     * of 100 is only a starting size. Returns null when no node holds that group uid.
     */
    private DefaultMutableTreeNode findNode(String groupUid) {
        ArrayList<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>(100);
        nodes.add(treeRoot);
        for (int i = 0; i < nodes.size(); i++) {
            DefaultMutableTreeNode node = nodes.get(i);
            if (getGroup(node).getUid().equals(groupUid)) {
                return node;
            }
            if (!node.isLeaf()) {
                nodes.addAll(getChildren(node));
            }
        }
        return null;
    }

    private Collection<DefaultMutableTreeNode> getChildren(DefaultMutableTreeNode parent) {
        ArrayList<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>(10);
        for (int i = 0; i < parent.getChildCount(); i++) {
            children.add((DefaultMutableTreeNode) parent.getChildAt(i));
        }
        return children;
    }

    /**
     * Groups have no trashed flag, so the selected group and its subgroups are deleted from the
     * store; their packs stay stored. The parent group is selected.
     */
    private void removeSelectedGroup() {
        // The selection path is non-null here because the button is enabled only while a non-root
        // group is selected. The breadth-first enumeration includes the node itself, so every
        // group in the subtree is deleted.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        for (Enumeration<?> e = node.breadthFirstEnumeration(); e.hasMoreElements();) {
            getModule(DatabaseModule.class).delete(DB, getGroup(e.nextElement()).getUid());
        }
        // The parent is selected before the node is removed, so the selection moves to a node that
        // stays in the tree and the display switches to the parent's packs.
        select((DefaultMutableTreeNode) node.getParent());
        treeModel.removeNodeFromParent(node);
    }

    private void storeGroup(RenderStateDataGroup group) {
        getModule(DatabaseModule.class).store(DB, group, group.getUid());
    }

    private void select(DefaultMutableTreeNode node) {
        // getPathToRoot gives the nodes from the root down to node, which is the form TreePath
        // needs.
        TreePath path = new TreePath(treeModel.getPathToRoot(node));
        tree.setSelectionPath(path);
    }

    private RenderStateDataGroup getSelectedGroup() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            // With no selection, new packs and groups go to Default.
            return defaultGroup;
        }
        return getGroup(path.getLastPathComponent());
    }

    private RenderStateDataGroup getGroup(Object treeNode) {
        return (RenderStateDataGroup) ((DefaultMutableTreeNode) treeNode).getUserObject();
    }

    /**
     * Each call loads the generator, creating a new one if none is stored yet. It takes the next
     * value and stores the generator back, so the following call continues from the advanced state
     * rather than repeating a value.
     */
    private String generateUID() {
        DatabaseModule db = getModule(DatabaseModule.class);
        UIDGenerator gen = db.load(DB, GEN, UIDGenerator.class);
        if (gen == null) { //probably not stored yet
            gen = new UIDGenerator();
        }
        String value = gen.generateNextUID();
        db.store(DB, gen, GEN);
        return value;
    }
    
}//RenderStateArchiveImpl
