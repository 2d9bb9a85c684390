/*
 * Keeps an archive of images and image groups in two DatabaseModule tables and shows the images of
 * the selected group as 128-pixel miniatures beside a group tree. initializeModule builds the
 * whole UI in one task on the event thread, and selecting the default group there starts the first
 * load. Each group selection cancels the queued workers and starts a SwingWorker that scans the
 * image table and publishes miniatures, which process adds on the event thread. A right click
 * records the target icon and point in two fields; the resize, bump map, rotate, rename and trash
 * actions all read them. New images come from file drops, bump map drops, rotate, resize and the
 * public storeImage; getImage caches records that storeImage later evicts.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.Function1;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.common.URIListDataFlavor;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.BumpMapGenerator;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveDataFlavor;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveGroup;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveIcon;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveTransferable;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageGroupUIDGenerator;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageUIGenerator;
import it.beltevo.jupiter.uicomponents.LabeledBorder;
import it.beltevo.jupiter.uicomponents.PopupInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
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
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Module implementation; both public methods, getImage and storeImage(String, byte[]), read or
 * write the same image table that the UI shows.
 */
public class ImageArchiveModuleImpl extends DefaultModule implements ImageArchiveModule
{

    /**
     * Filled by getImage on its first lookup of a uid; storeImage drops the entry it replaces.
     */
    private final ConcurrentHashMap<String, ImageArchiveImage> LOCAL_CACHE = new ConcurrentHashMap<String, ImageArchiveImage>();
    /**
     * Table name for image records, also holding the image uid generator under the key
     * "imageuigenerator".
     */
    private final String IMAGE_DATABASE = "imagedatabase";
    /**
     * Table name for group records, also holding the group uid generator under the key
     * "groupuidgenerator".
     */
    private final String GROUP_DATABASE = "groupdatabase";
    private JButton newGroupButton;
    private JButton removeGroupButton;
    private JPanel treeContainer;
    /**
     * Icon last right-clicked; set by popupImageArchiveIconMenu and read by all popup actions,
     * including callbacks that run after the menu closes.
     */
    private ImageArchiveIcon currentPopupIcon;
    /**
     * Click point in the icon's own coordinates, reused to place the rename, resize and bump map
     * popups at the same spot.
     */
    private Point tokenPopupLocation;
    private JPopupMenu imageIconPopupMenu;
    private JPanel imageScreen;
    private JPanel contentPane;
    /**
     * Hidden root whose group has uid "root"; loaded top-level groups hang under defaultGroup, not
     * here.
     */
    private Node treeRoot;
    /**
     * Node of the built-in group with uid "default"; it is never stored in the group table, and
     * the remove button stays disabled while it is selected.
     */
    private Node defaultGroup;
    private DefaultTreeModel groupTreeModel;
    private JTree groupTree;
    private BumpMapGenerator bumpMapGenerator;
    /**
     * At most one bump map popup is kept; a new one or a finished bump map drop closes it.
     */
    private JPopupMenu currentBumpPopup;

    /**
     * Selection handlers cast tree nodes to Node, so every node inserted into groupTreeModel must
     * be of this type.
     */
    private static class Node extends DefaultMutableTreeNode
    {

        Node(Object userObject)
        {
            super(userObject);
        }
    }
    /**
     * Holds the icon-loading workers so that a group change can cancel them all; stopAllWorkers
     * empties it.
     */
    private final ConcurrentLinkedQueue<SwingWorker<?, ?>> workerQueue = new ConcurrentLinkedQueue<SwingWorker<?, ?>>();

    /**
     * Stores a copy turned 90 degrees clockwise as a new image with the same name in the selected
     * group; the original record is kept. A 200x100 image maps pixel (x, y) to (100 - y, x), so
     * its top-left corner lands at (100, 0) and the result is 100 wide and 200 tall.
     */
    private void rotateRight()
    {
        ImageArchiveImage imageData = currentPopupIcon.getImageData();
        BufferedImage image = Utils.imageFromBytes(imageData.getData(), null, null);
        // Turning about (h/2, h/2) maps the w x h image exactly onto h x w, so nothing is cropped.
        AffineTransform trans = AffineTransform.getRotateInstance(Math.PI / 2, image.getHeight() / 2.0, image.getHeight() / 2.0);
        // Nearest-neighbour sampling is exact for a quarter turn, so no pixels are blended.
        AffineTransformOp op = new AffineTransformOp(trans, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        BufferedImage newImage = op.filter(image, null);
        try
        {
            byte[] newData = packImage(newImage);
            String newUid = generateImageUid();
            ImageArchiveGroup group = getCurrentGroup();
            String label = imageData.getName();
            // This overload gives the copy a fresh uid, so the rotated image never overwrites its
            // source.
            ImageArchiveImage newArchivedImage = storeImage(label, newData, group);
            createImageArchiveIcon(newArchivedImage);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Renames in place: the record keeps its uid, so storeImage overwrites it and drops its cache
     * entry.
     */
    private void renameItemActionPerformed()
    {

        PopupInput pi = PopupInput.newInstance("New name", new Callback(this)
        {

            @Override
            public void call()
            {
                String newName = (String) get("input");
                // A cancelled or empty input leaves the name unchanged.
                if (newName != null && newName.length() > 0)
                {
                    ImageArchiveImage imageData = currentPopupIcon.getImageData();
                    imageData.setName(newName);
                    storeImage(imageData);
                    currentPopupIcon.setImageData(imageData);
                }
            }
        });
        pi.popup(currentPopupIcon, tokenPopupLocation.x, tokenPopupLocation.y);
    }

    /**
     * All UI work is queued on the event thread. The selection listener is added before the
     * default group is selected, so that selection already loads its images; drag and drop and
     * stored groups come after.
     */
    @Override
    public void initializeModule()
    {
        // configure the module.
        EventQueue.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                // create pop-up menu
                bumpMapGenerator = BumpMapGenerator.newInstance();
                JMenuItem createBumpMap = new JMenuItem("Create Bumpmap");
                createBumpMap.addActionListener(new java.awt.event.ActionListener()
                {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        createBumpMapActionPerformed(e);
                    }
                });
                JMenuItem resize = new JMenuItem("Resize");
                resize.addActionListener(new java.awt.event.ActionListener()
                {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        createResizedImage(e);
                    }
                });
                imageIconPopupMenu = new JPopupMenu();
                imageIconPopupMenu.add(resize);
                imageIconPopupMenu.add(createBumpMap);
                imageIconPopupMenu.add(new AbstractAction("Rotate Right")
                {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        rotateRight();
                    }
                });
                imageIconPopupMenu.add(new AbstractAction("Rename")
                {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        renameItemActionPerformed();
                    }
                });
                imageIconPopupMenu.addSeparator();
                imageIconPopupMenu.add(new AbstractAction("Trash")
                {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        trashItemActionPerformed();
                    }
                });

                // the tree
                treeRoot = new Node(new ImageArchiveGroup("root", "root", "root"));
                // ImageArchiveGroup takes (uid, name, parent uid); the default group's uid
                // "default" is the key loadStoredData uses for its children.
                treeRoot.add(defaultGroup = new Node(new ImageArchiveGroup("default", "default", "root")));
                groupTreeModel = new DefaultTreeModel(treeRoot);
                groupTree = new JTree(groupTreeModel);
                newGroupButton = new JButton("New Group");
                removeGroupButton = new JButton("Remove Group");
                treeContainer = new JPanel(new BorderLayout());
                imageScreen = new JPanel(TableLayout.newInstance());
                contentPane = new JPanel(new BorderLayout());
                newGroupButton = new JButton("New Group");
                removeGroupButton = new JButton("Remove Group");
                JScrollPane treeScroller = new JScrollPane(groupTree);
                treeScroller.setColumnHeaderView(Utils.newDropHint("You can drop a image <font color=red>File</font> in this tree", Color.yellow, 2));

                JPanel buttonContainer = new JPanel(new FlowLayout(FlowLayout.LEFT));
                buttonContainer.add(newGroupButton);
                buttonContainer.add(removeGroupButton);
                treeContainer.add(buttonContainer, BorderLayout.NORTH);
                treeContainer.add(treeScroller);

                JPanel dndHintPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                dndHintPanel.add(
                        Utils.newDragHint("You can drag one of the image box in a <font color=red>Texture Unit</font> image box<br>"
                        + "You can drag one of the image box in a <font color=red>tree node</font> on the left", Color.yellow, 2));
                dndHintPanel.add(Utils.newDropHint("You can drop an image <font color=red>File</font> in this panel", Color.yellow, 2));

                final JScrollPane imageScreenScroller = new JScrollPane(imageScreen);
                imageScreenScroller.setColumnHeaderView(dndHintPanel);
                JPanel imageScreenPanel = new JPanel(new BorderLayout());
                imageScreenPanel.add(imageScreenScroller);

                JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeContainer, imageScreenPanel);
                treeContainer.setBorder(new TitledBorder("Image Groups"));
                imageScreenPanel.setBorder(LabeledBorder.newInstance("Archived Images", 10));
                // Only presses on the image panel itself are handled; imageScreenMousePressed
                // finds the icon under the point.
                imageScreen.addMouseListener(new MouseAdapter()
                {

                    @Override
                    public void mousePressed(MouseEvent e)
                    {
                        imageScreenMousePressed(e);
                    }
                });
                // Hiding the root makes the default group and the top-level loaded groups look
                // like separate roots.
                groupTree.setRootVisible(false);
                // Both buttons stay off until a selection exists; treeSelectionChanged turns them
                // on.
                newGroupButton.setEnabled(false);
                removeGroupButton.setEnabled(false);

                newGroupButton.addActionListener(new java.awt.event.ActionListener()
                {

                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        createNewGroup();
                    }
                });
                removeGroupButton.addActionListener(new java.awt.event.ActionListener()
                {

                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        removeGroup();
                    }
                });

                contentPane.add(splitter);
                contentPane.setName("Images");
                groupTree.addTreeSelectionListener(new TreeSelectionListener()
                {

                    @Override
                    public void valueChanged(TreeSelectionEvent e)
                    {
                        treeSelectionChanged();
                    }
                });
                // Selecting the default group fires treeSelectionChanged at once, which enables
                // the buttons and starts loading the default group's images.
                groupTree.setSelectionPath(new TreePath(groupTreeModel.getPathToRoot(defaultGroup)));
                // initialize drag & drop functionality.
                setupDragAndDrop();
                // Runs after defaultGroup is in the model, since stored groups whose parent is
                // "default" attach to it.
                loadStoredData();
            }
        });
    }

    /**
     * Returns the group on the row under the point, or null when the point is not on a row.
     */
    private ImageArchiveGroup getGroupAtLocation(Point p)
    {
        TreePath path = groupTree.getPathForLocation(p.x, p.y);
        if (path != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            return (ImageArchiveGroup) node.getUserObject();
        }
        return null;
    }

    /**
     * Moves an image to another group by rewriting its group uid; dropping on the group it already
     * belongs to changes nothing. The target group's images are read from the table when it is
     * selected, so no icon is added here.
     */
    private void reparent(ImageArchiveImage child, ImageArchiveGroup newGroup)
    {
        if (!child.getImageGroupUID().equals(newGroup.getUid()))
        {
            child.setImageGroupUID(newGroup.getUid());
            storeImage(child);
            // the image left its group: remove its icon if it is on screen
            ImageArchiveIcon onScreenIcon = getOnScreenComponent(child);
            if (onScreenIcon != null)
            {
                imageScreen.remove(onScreenIcon);
                imageScreen.revalidate();
                imageScreen.repaint();
            }
        }
    }

    /**
     * Matches by uid, not by object, so a record read separately from the table still finds its
     * icon; returns null when none is shown.
     */
    private ImageArchiveIcon getOnScreenComponent(ImageArchiveImage data)
    {
        for (Component c : imageScreen.getComponents())
        {
            if (c instanceof ImageArchiveIcon)
            {
                ImageArchiveImage cData = ((ImageArchiveIcon) c).getImageData();
                if (cData.getUid().equals(data.getUid()))
                {
                    return (ImageArchiveIcon) c;
                }
            }
        }
        return null;
    }

    /**
     * Soft delete: the record stays in the table with its trashed flag set, loadImages skips it,
     * and getImage still returns it.
     */
    private void trashItemActionPerformed()
    {
        ImageArchiveIcon icon = currentPopupIcon;
        ImageArchiveImage imageData = icon.getImageData();
        imageData.setTrashed(true);
        storeImage(imageData);
        imageScreen.remove(icon);
        imageScreen.revalidate();
        imageScreen.repaint();
    }

    /**
     * Queued with invokeLater; when called after initializeModule, it runs after the UI task, so
     * contentPane exists.
     */
    @Override
    public void startModule()
    {
        EventQueue.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                getModule(MainWindowModule.class).popupComponent(contentPane, MainWindowModule.PopupComponentLocation.CENTER);
            }
        });
    }

    /**
     * Checks the cache first and reads the table only on a miss. A uid that is not found is not
     * cached, so each later call asks the database again. The cached record is shared, so changes
     * made by a caller are seen by later calls until storeImage evicts it.
     */
    public ImageArchiveImage getImage(String uid)
    {
        ImageArchiveImage cachedImage = LOCAL_CACHE.get(uid);
        if (cachedImage == null)
        {
            DatabaseModule module = getModule(DatabaseModule.class);
            cachedImage = module.load(IMAGE_DATABASE, uid, ImageArchiveImage.class);
            if (cachedImage == null)
            {
                DebugPrinter.print(this, uid + " not found.");
                return null;
            }
            LOCAL_CACHE.put(uid, cachedImage);
        }
        return cachedImage;
    }

    /**
     * Only right-button presses open the menu.
     */
    private void imageScreenMousePressed(MouseEvent e)
    {
        if (SwingUtilities.isRightMouseButton(e))
        {
            // getComponentAt returns the panel itself when no child is under the point; the
            // instanceof test ignores that case.
            Component c = imageScreen.getComponentAt(e.getPoint());
            if (c instanceof ImageArchiveIcon)
            {
                // The menu is shown relative to the icon, so the point is converted from panel to
                // icon coordinates.
                Point p = SwingUtilities.convertPoint(imageScreen, e.getPoint(), c);
                popupImageArchiveIconMenu((ImageArchiveIcon) c, p);
            }
        }
    }

    private void popupImageArchiveIconMenu(ImageArchiveIcon target, Point p)
    {
        currentPopupIcon = target;
        imageIconPopupMenu.show(target, p.x, p.y);
        tokenPopupLocation = p;
    }

    /**
     * Shows the BumpMapGenerator controller for the clicked image in a fresh popup. A bump map
     * dropped later with bumpMapFlavor goes to handleBumpMapTransfer, which names it after
     * currentPopupIcon and closes this popup.
     */
    private void createBumpMapActionPerformed(ActionEvent e)
    {
        ImageArchiveImage data = currentPopupIcon.getImageData();
        BufferedImage image = loadImage(data.getData());
        Component c = bumpMapGenerator.getUIController(image);
        if (currentBumpPopup != null)
        {
            currentBumpPopup.setVisible(false);
            currentBumpPopup = null;
        }
        currentBumpPopup = new JPopupMenu();
        currentBumpPopup.add(c);
        currentBumpPopup.show(currentPopupIcon, tokenPopupLocation.x, tokenPopupLocation.y);
    }

    private void createResizedImage(ActionEvent e)
    {
        final ImageArchiveImage data = currentPopupIcon.getImageData();
        final BufferedImage image = loadImage(data.getData());
        final Object[] values = {
            "32x32",
            "64x64",
            "128x128",
            "256x256",
            "512x512"
        };
        // Parallel to values: the list index picks the label text and the target size.
        final Dimension[] sizes = {
            new Dimension(32, 32),
            new Dimension(64, 64),
            new Dimension(128, 128),
            new Dimension(256, 256),
            new Dimension(512, 512)
        };
        final JPopupMenu popup = new JPopupMenu();
        final JList list = new JList(values);
        list.setBorder(new TitledBorder("Current size " + image.getWidth() + "x" + image.getHeight()));
        final JButton ok = new JButton(new AbstractAction("Ok")
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                int index = list.getSelectedIndex();
                // With no list row chosen, Ok does nothing and the popup stays open.
                if (index >= 0)
                {
                    popup.setVisible(false);
                    Dimension newSize = sizes[index];
                    // Choosing the current size closes the popup and stores nothing.
                    if (image.getWidth() == newSize.width
                            && image.getHeight() == newSize.height)
                    {
                        return;
                    }
                    // The size text is appended with no separator, so "brick.png" resized to 64x64
                    // becomes "brick.png64x64".
                    String label = data.getName() + values[index];
                    // Both dimensions are given, so the image is stretched to the square size
                    // whatever its aspect ratio; 200x100 to 64x64 distorts it.
                    java.awt.Image scaledInstance = image.getScaledInstance(newSize.width, newSize.height, java.awt.Image.SCALE_SMOOTH);
                    BufferedImage resized = new BufferedImage(newSize.width, newSize.height, BufferedImage.TYPE_INT_ARGB);
                    resized.getGraphics().drawImage(scaledInstance, 0, 0, null);
                    try
                    {
                        byte[] data1 = packImage(resized);
                        ImageArchiveGroup group = getCurrentGroup();
                        // Falls back to the default group when getCurrentGroup yields null.
                        if (group == null)
                            group = (ImageArchiveGroup) defaultGroup.getUserObject();
                        ImageArchiveImage archivedImage = storeImage(label, data1, group);
                        createImageArchiveIcon(archivedImage);
                    }
                    catch (IOException ex)
                    {
                        // packImage only writes into a memory buffer, so an IOException is
                        // rethrown unchecked.
                        throw new RuntimeException("This shouldn't happen!", ex);
                    }
                }
            }
        });
        JPanel buttonContainer = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonContainer.add(ok);
        JPanel container = new JPanel(new BorderLayout());
        container.add(list);
        container.add(buttonContainer, BorderLayout.SOUTH);
        container.setPreferredSize(new Dimension(200, 200));
        popup.add(container);
        popup.show(currentPopupIcon, tokenPopupLocation.x, tokenPopupLocation.y);
    }

    /**
     * Reacts to every selection change; a cleared selection (null path) leaves the screen as it
     * is.
     */
    private void treeSelectionChanged()
    {
        TreePath path = groupTree.getSelectionPath();
        if (path != null)
        {
            final Node last = (Node) path.getLastPathComponent();
            ImageArchiveGroup item = (ImageArchiveGroup) last.getUserObject();
            if (last == defaultGroup)
            {
                removeGroupButton.setEnabled(false);
            }
            else
            {
                removeGroupButton.setEnabled(true);
            }
            newGroupButton.setEnabled(true);
            // Old workers are cancelled first so that their late results cannot add icons of the
            // previous group to the cleared panel.
            stopAllWorkers(new Runnable()
            {

                @Override
                public void run()
                {
                    imageScreen.removeAll();
                    imageScreen.revalidate();
                    imageScreen.repaint();
                    // load all images from the selected group/table.
                    loadImages((ImageArchiveGroup) last.getUserObject());
                }
            });
        }
    }

    /**
     * Cancels with interruption and runs postStopTask right away, without waiting for the workers
     * to finish; the isCancelled checks in process and done drop their remaining results.
     */
    private void stopAllWorkers(Runnable postStopTask)
    {
        for (SwingWorker<?, ?> w : workerQueue)
        {
            w.cancel(true);
        }
        workerQueue.clear();
        postStopTask.run();
    }

    /**
     * Each call scans the whole image table on a background thread, decoding and shrinking every
     * untrashed image of the group there. Results pass through publish to process, which adds the
     * icons on the event thread in batches.
     */
    private void loadImages(final ImageArchiveGroup group)
    {
        SwingWorker<BufferedImage, ImageDataWrapper> worker = new SwingWorker<BufferedImage, ImageDataWrapper>()
        {

            @Override
            protected BufferedImage doInBackground() throws Exception
            {
                DatabaseModule db = getModule(DatabaseModule.class);
                db.foreach(IMAGE_DATABASE, ImageArchiveImage.class, new Function1<ImageArchiveImage, Void>()
                {

                    @Override
                    public Void apply(ImageArchiveImage arg)
                    {
                        // Trashed images and images of other groups are skipped before any
                        // decoding.
                        if (!arg.getTrashed())
                        {
                            if (arg.getImageGroupUID().equals(group.getUid()))
                            {
                                BufferedImage image = loadImage(arg.getData());
                                BufferedImage icon = createMiniature(image);
                                ImageDataWrapper w = new ImageDataWrapper(ImageArchiveModuleImpl.this);
                                w.icon = icon;
                                w.data = arg;
                                publish(w);
                            }
                        }
                        return null;
                    }
                });
                return null;
            }

            @Override
            protected void process(List<ImageDataWrapper> chunks)
            {
                // Chunks published before cancellation can still arrive here; this check keeps
                // them off the new group's screen.
                if (!isCancelled())
                {
                    for (ImageDataWrapper w : chunks)
                    {
                        insertImageArchiveIcon(w.icon, w.data);
                    }
                }
            }
        };
        // Queued before execute so that a later group change can cancel it.
        workerQueue.add(worker);
        worker.execute();
    }

    /**
     * Returns null on a read error, and ImageIO.read also returns null when no installed reader
     * accepts the bytes.
     */
    private BufferedImage loadImage(byte[] data)
    {
        try
        {
            return ImageIO.read(new ByteArrayInputStream(data));
        }
        catch (IOException ex)
        {
            java.util.logging.Logger.getLogger(ImageArchiveModuleImpl.class.getName()).
                    log(java.util.logging.Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Rebuilds the tree from the group table, skipping trashed groups. Groups whose parent is not
     * in the table or "default" stay out of the tree.
     */
    private void loadStoredData()
    {
        // Scans the group table synchronously on the event thread.
        DatabaseModule database = getModule(DatabaseModule.class);
        final LinkedList<ImageArchiveGroup> nodes = new LinkedList<ImageArchiveGroup>();
        database.foreach(GROUP_DATABASE, ImageArchiveGroup.class, new Function1<ImageArchiveGroup, Void>()
        {

            @Override
            public Void apply(ImageArchiveGroup arg)
            {
                if (!arg.getTrashed())
                {
                    nodes.add(arg);
                }
                return null;
            }
        });
        // Map from group uid to node, seeded with "default" so that groups stored under the
        // built-in group find their parent.
        Map<String, Node> nodeMap = new HashMap<String, Node>();
        nodeMap.put("default", defaultGroup);
        for (ImageArchiveGroup g : nodes)
        {
            nodeMap.put(g.getUid(), new Node(g));
        }
        // A second pass lets a group listed before its parent still find the parent's node, since
        // all nodes already exist.
        for (ImageArchiveGroup g : nodes)
        {
            Node parent = nodeMap.get(g.getParentUID());
            if (parent != null)
            {
                // Appended last, so siblings keep the order in which the table returned them.
                groupTreeModel.insertNodeInto(nodeMap.get(g.getUid()), parent, parent.getChildCount());
            }
        }
    }

    /**
     * Soft delete: the selected group is stored trashed and leaves the tree with its subgroups,
     * which loadStoredData then skips too. The parent group is selected.
     */
    private void removeGroup()
    {
        // Needs a selection; the remove button is only enabled while a non-default group is
        // selected.
        Node node = (Node) groupTree.getSelectionPath().getLastPathComponent();
        ImageArchiveGroup group = (ImageArchiveGroup) node.getUserObject();
        group.setTrashed(true);
        getModule(DatabaseModule.class).store(GROUP_DATABASE, group, group.getUid());
        // Selecting the parent first reloads the screen with the parent's images. Images of the
        // removed group keep its uid, so no group in the tree shows them.
        groupTree.setSelectionPath(new TreePath(groupTreeModel.getPathToRoot(node.getParent())));
        groupTreeModel.removeNodeFromParent(node);
    }

    /**
     * Registers three hooks: file drops on the image panel, drags that start on an icon, and drops
     * on the group tree.
     */
    private void setupDragAndDrop()
    {
        DropTargetListener dropHandler = new DropTargetAdapter()
        {

            @Override
            public void drop(DropTargetDropEvent e)
            {
                ImageArchiveGroup currentGroup = getCurrentGroup();
                dropImageFiles(e, currentGroup, true);
            }
        };
        // Drops on the panel go to the selected group, and icons are created because that group is
        // on screen.
        new DropTarget(imageScreen, dropHandler);
        DragSource s = new DragSource();
        DragGestureListener dgl = new DragGestureListener()
        {

            @Override
            public void dragGestureRecognized(DragGestureEvent e)
            {
                dragImageOffScreen(e);
            }
        };
        // Drags from the panel are recognized for the copy action; dragImageOffScreen ignores
        // gestures that do not start on an icon.
        s.createDefaultDragGestureRecognizer(imageScreen, DnDConstants.ACTION_COPY, dgl);
        // enable drop functionality in the group tree.
        new DropTarget(groupTree, new DropTargetAdapter()
        {

            @Override
            public void drop(DropTargetDropEvent dtde)
            {
                groupTreeDropEventPerformed(dtde);
            }
        });
    }

    /**
     * Dispatches a tree drop by what it carries. An archive image dragged from the panel is moved
     * to the group under the pointer, and anything else goes to dropImageFiles. Drops outside any
     * row are rejected.
     */
    private void groupTreeDropEventPerformed(DropTargetDropEvent e)
    {
        ImageArchiveGroup group = getGroupAtLocation(e.getLocation());
        if (group != null)
        {
            if (e.isDataFlavorSupported(ImageArchiveDataFlavor.newInstance()))
            {
                e.acceptDrop(DnDConstants.ACTION_LINK);
                try
                {
                    ImageArchiveImage data = (ImageArchiveImage) e.getTransferable().getTransferData(ImageArchiveDataFlavor.newInstance());
                    reparent(data, group);
                    e.dropComplete(true);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    e.dropComplete(false);
                }
            }
            else
            {
                // Icons are made only when the target is the group on screen; dropping a file on
                // "textures" while "default" is shown stores it under textures without an icon.
                dropImageFiles(e, group, group == getCurrentGroup());
            }
        }
        else
        {
            e.rejectDrop();
        }
    }

    private void dragImageOffScreen(DragGestureEvent e)
    {
        Point origin = e.getDragOrigin();
        Component component = imageScreen.getComponentAt(origin);
        if (component instanceof ImageArchiveIcon)
        {
            ImageArchiveIcon icon = (ImageArchiveIcon) component;
            DataFlavor flavor = ImageArchiveDataFlavor.newInstance();
            Transferable t = ImageArchiveTransferable.newInstance(icon.getImageData());
            // The transferable carries the icon's archive record, which
            // groupTreeDropEventPerformed reads back through ImageArchiveDataFlavor.
            e.startDrag(DragSource.DefaultLinkDrop, t);
        }
    }

    /**
     * Expects a selected row; initializeModule selects the default group, and removeGroup selects
     * the parent, so the tree normally keeps a selection.
     */
    private ImageArchiveGroup getCurrentGroup()
    {
        TreePath path = groupTree.getSelectionPath();
        Node node = (Node) path.getLastPathComponent();
        ImageArchiveGroup group = (ImageArchiveGroup) node.getUserObject();
        return group;
    }

    /**
     * Fits the image into a 128x128 transparent canvas, drawn from the top-left corner, with the
     * longer side at 128 and the aspect ratio kept.
     */
    private BufferedImage createMiniature(BufferedImage image)
    {
        BufferedImage scaled = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        // -1 tells getScaledInstance to derive that side from the ratio: 400x200 becomes 128x64,
        // while a square or tall image gets height 128, so 100x300 becomes about 43x128.
        int w = image.getWidth() > image.getHeight() ? 128 : -1;
        int h = w == -1 ? 128 : -1;
        g.drawImage(image.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
        image.flush();
        g.dispose();
        return scaled;
    }

    /**
     * Must run on the event thread; every caller is a worker's process or done method or a drop
     * handler.
     */
    private void insertImageArchiveIcon(BufferedImage icon, ImageArchiveImage data)
    {
        ImageArchiveIcon component = ImageArchiveIcon.newInstance(new ImageIcon(icon), data);
        imageScreen.add(component);
        imageScreen.revalidate();
        imageScreen.repaint();
    }

    /**
     * Decodes and shrinks the image off the event thread and adds its icon in done. The worker is
     * queued so that a group change cancels it.
     */
    private void createImageArchiveIcon(final ImageArchiveImage data)
    {
        SwingWorker<BufferedImage, BufferedImage> worker = new SwingWorker<BufferedImage, BufferedImage>()
        {

            @Override
            protected BufferedImage doInBackground() throws Exception
            {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(data.getData()));
                BufferedImage icon = createMiniature(image);
                return icon;
            }

            @Override
            public void done()
            {
                try
                {
                    final BufferedImage image = get();
                    // A cancelled worker makes get() throw, and the catch below absorbs it, so no
                    // icon is added either way.
                    if (!isCancelled())
                    {
                        insertImageArchiveIcon(image, data);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        };
        workerQueue.add(worker);
        worker.execute();
    }

    /**
     * Stores a bump map from BumpMapGenerator as a PNG image in the target group. It is named
     * after the icon whose menu opened the generator, for example "bump_brick.png".
     */
    private void handleBumpMapTransfer(Transferable t, ImageArchiveGroup group)
    {
        try
        {
            BufferedImage map = (BufferedImage) t.getTransferData(BumpMapGenerator.bumpMapFlavor);
            BufferedImage miniature = createMiniature(map);
            String uid = generateImageUid();
            byte[] data = packImage(map);
            String name = "bump_" + currentPopupIcon.getImageData().getName();
            // save image
            ImageArchiveImage iai = new ImageArchiveImage();
            iai.setData(data);
            iai.setFormat("png");
            iai.setImageGroupUID(group.getUid());
            iai.setName(name);
            iai.setUid(uid);
            storeImage(iai);
            // The icon is added directly, without a worker, only when the target group is the one
            // on screen.
            if (getCurrentGroup().getUid().equals(group.getUid()))
            {
                // show it when its group is on screen
                insertImageArchiveIcon(miniature, iai);
            }
            // A finished bump map closes the generator popup.
            if (currentBumpPopup != null)
            {
                currentBumpPopup.setVisible(false);
                currentBumpPopup = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Imports dropped image files into targetGroup, one new record each, reading the files on the
     * event thread. A URI list is first turned into a Java file list. A drop that carries neither
     * kind but carries a bump map goes to handleBumpMapTransfer.
     */
    private void dropImageFiles(DropTargetDropEvent e, ImageArchiveGroup targetGroup, boolean createIcon)
    {
        String[] extensions = ImageIO.getReaderFileSuffixes();
        if (!(e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
                || e.isDataFlavorSupported(URIListDataFlavor.INSTANCE)))
        {
            if (e.isDataFlavorSupported(BumpMapGenerator.bumpMapFlavor))
            {
                e.acceptDrop(DnDConstants.ACTION_LINK);
                handleBumpMapTransfer(e.getTransferable(), targetGroup);
                return;
            }
            // Other payloads are only logged; the drop is neither accepted nor rejected here.
            DebugPrinter.print(this, " drop event not carrying a java file list or uri-list");
            return;
        }
        e.acceptDrop(DnDConstants.ACTION_LINK);
        Transferable t = Utils.uriListToJavaFileList(e.getTransferable());
        try
        {
            Object data = t.getTransferData(DataFlavor.javaFileListFlavor);
            List<?> fileList = List.class.cast(data);
            // check extensions
            for (Object o : fileList)
            {
                File file = (File) o;
                String name = file.getName().toLowerCase();
                boolean supported = false;
                String format = null;
                // The file suffixes of the installed ImageIO readers decide support; a file
                // matching none is skipped without notice.
                for (String ext : extensions)
                {
                    if (name.endsWith(ext.toLowerCase()))
                    {
                        supported = true;
                        // The first matching suffix, as ImageIO reports it, becomes the format:
                        // "Wall.PNG" is lowercased to "wall.png", matches "png", and is stored
                        // with format "png".
                        format = ext;
                        break;
                    }
                }
                if (supported)
                {
                    byte[] imageData = load(file);
                    if (imageData != null)
                    {
                        String uid = generateImageUid();
                        ImageArchiveImage image = new ImageArchiveImage();
                        image.setData(imageData);
                        image.setFormat(format);
                        image.setImageGroupUID(targetGroup.getUid());
                        image.setName(file.getName());
                        image.setUid(uid);
                        storeImage(image);
                        // Icons are skipped when the target group is not the one shown.
                        if (createIcon)
                        {
                            createImageArchiveIcon(image);
                        }
                    }
                }
            }
        }
        catch (UnsupportedFlavorException ex)
        {
            Logger.getLogger(ImageArchiveModuleImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IOException ex)
        {
            Logger.getLogger(ImageArchiveModuleImpl.class.getName()).log(Level.SEVERE, null, ex);
            e.dropComplete(false);
        }
    }

    /**
     * Writes the record under its uid, replacing any record with that uid, and only then evicts
     * the cache so that the next getImage reads the new version.
     */
    private void storeImage(ImageArchiveImage image)
    {
        DatabaseModule db = getModule(DatabaseModule.class);
        db.store(IMAGE_DATABASE, image, image.getUid());
        LOCAL_CACHE.remove(image.getUid());
    }

    /**
     * The generator is loaded, advanced and written back on every call, so each new uid costs one
     * read and one write, and numbering survives restarts.
     */
    private String generateImageUid()
    {
        DatabaseModule db = getModule(DatabaseModule.class);
        ImageUIGenerator gen = db.load(IMAGE_DATABASE, "imageuigenerator", ImageUIGenerator.class);
        if (gen == null)
        {
            gen = new ImageUIGenerator();
        }
        String value = gen.generateNextUID();
        db.store(IMAGE_DATABASE, gen, "imageuigenerator");
        return value;
    }

    /**
     * Reads the whole file into memory one byte at a time through a buffered stream. It returns
     * null on an IOException, and the stream is closed in every case.
     */
    private byte[] load(File file)
    {
        BufferedInputStream in = null;
        try
        {
            int limit = 1000000000;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in = new BufferedInputStream(new FileInputStream(file));
            for (int i = in.read(); i != -1; i = in.read())
            {
                buffer.write(i);
                // The countdown throws once it reaches zero, so a file of 999,999,999 bytes is
                // read but one of exactly 1,000,000,000 bytes is refused.
                if (--limit <= 0)
                {
                    throw new RuntimeException("Image file " + file + " too big.");
                }
            }
            return buffer.toByteArray();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ignore)
                {
                    ignore.printStackTrace();
                }
            }
        }
    }

    /**
     * Encodes as PNG, which keeps the alpha channel of the ARGB images built by resize and rotate.
     */
    private byte[] packImage(BufferedImage image) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ImageIO.write(image, "png", buffer);
        return buffer.toByteArray();
    }

    /**
     * Asks for a group name in a popup placed under the button; a non-empty answer becomes a child
     * of the selected group.
     */
    private void createNewGroup()
    {
        PopupInput input = PopupInput.newInstance("Group name", new Callback(this)
        {

            @Override
            public void call()
            {
                String baseName = (String) get("input");
                if (baseName.length() != 0)
                {
                    createNewGroup(baseName);
                }
            }
        });
        Point location = newGroupButton.getLocation();
        input.popup(newGroupButton, location.x, location.y + newGroupButton.getHeight());
    }

    /**
     * Creates a new record with a fresh uid in the given group and leaves its format unset, unlike
     * file drops and bump maps. It adds no icon; callers that want one call
     * createImageArchiveIcon.
     */
    private ImageArchiveImage storeImage(String label, byte[] imageData, ImageArchiveGroup group)
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ImageArchiveImage data = new ImageArchiveImage();
        data.setName(label);
        data.setData(imageData);
        data.setUid(generateImageUid());
        data.setImageGroupUID(group.getUid());
        storeImage(data);
        return data;
    }

    /**
     * Public entry that puts an image into the default group without adding an icon. It relies on
     * initializeModule's UI task having set defaultGroup.
     */
    public ImageArchiveImage storeImage(String label, byte[] imageData)
    {
        ImageArchiveGroup group = (ImageArchiveGroup) defaultGroup.getUserObject();
        return storeImage(label, imageData, group);
    }

    private void createNewGroup(String baseName)
    {
        DatabaseModule db = getModule(DatabaseModule.class);
        // The group counter is kept in the group table; a missing one starts from "0".
        ImageGroupUIDGenerator gen = db.load(GROUP_DATABASE, "groupuidgenerator", ImageGroupUIDGenerator.class);
        if (gen == null)
        {
            gen = new ImageGroupUIDGenerator();
            gen.setLastUID("0");
        }
        // The advanced generator is stored before the group, so a uid is never handed out twice
        // even if creating the group later fails.
        String uid = gen.generateUID();
        db.store(GROUP_DATABASE, gen, "groupuidgenerator");

        TreePath selection = groupTree.getSelectionPath();
        Node selectedItem = (Node) selection.getLastPathComponent();
        ImageArchiveGroup parent = (ImageArchiveGroup) selectedItem.getUserObject();

        // Naming is unique only among the selected group's direct children.
        ImageArchiveGroup newChild = new ImageArchiveGroup(uid, createUniqueNodeName(baseName, selectedItem), parent.getUid());
        Node newNode = new Node(newChild);
        // Appended as the last child; the parent is then expanded so the new node is visible.
        groupTreeModel.insertNodeInto(newNode, selectedItem, selectedItem.getChildCount());

        TreeNode[] pathElements = groupTreeModel.getPathToRoot(selectedItem);
        TreePath path = new TreePath(pathElements);
        groupTree.expandPath(path);
        groupTree.scrollPathToVisible(path);

        path = new TreePath(groupTreeModel.getPathToRoot(newNode));
        // Selecting the new group runs treeSelectionChanged, which shows its still empty image
        // panel.
        groupTree.setSelectionPath(path);

        // The record is keyed by its uid, the same key removeGroup uses to overwrite it.
        db.store(GROUP_DATABASE, newChild, String.valueOf(newChild.getUid()));
    }

    /**
     * Rescans the children after each clash, adding a counter that starts at 0. With siblings
     * "Wood" and "Wood 0", base "Wood" first hits "Wood" and becomes "Wood 0", then hits "Wood 0"
     * and becomes "Wood 1", which is returned.
     */
    private String createUniqueNodeName(String baseName, Node parent)
    {
        String newName = baseName;
        int index = 0;
        boolean unique = false;
        while (!unique)
        {
            unique = true;
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                Node node = (Node) parent.getChildAt(i);
                ImageArchiveGroup item = (ImageArchiveGroup) node.getUserObject();
                if (item.getName().equals(newName))
                {
                    unique = false;
                    newName = baseName + " " + index;
                    index++;
                    break;
                }
            }
        }
        return newName;
    }
}
