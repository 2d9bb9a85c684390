/*
 * Builds and runs the application's main Swing window as a module with a lifecycle:
 * initializeModule creates the frame, menu bar and center tab pane; startModule adds the 3D view,
 * the border panels and the east tab pane, then shows the frame; stopModule disposes it;
 * destroyModule closes the jME display system. Each Swing step is posted to the AWT event queue,
 * which runs tasks in posting order, so startModule's task sees the frame and center pane made by
 * initializeModule's task only if initializeModule was called first. Other modules push content in
 * through popupComponent and installMenu. Tabs can be dragged between the center and east tab
 * panes.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.system.DisplaySystem;
import com.jme.system.canvas.JMECanvas;
import com.jme.util.GameTaskQueueManager;

import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.SceneGraphModule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class MainWindowModuleImpl extends DefaultModule implements MainWindowModule {

    private JComponent eastComponent;
    private JComponent westComponent;
    private JComponent northComponent;
    private JComponent southComponent;
    private JComponent canvas3d;
    
    private JTabbedPane eastTabbedComponent;
    private JTabbedPane centerTabbedComponent;

    /**
     * Indexed by PopupComponentLocation ordinal and filled once in startModule, so it is null
     * before that task runs.
     */
    private JComponent[] popupContainers;
    private JFrame window;
    private JMenuBar menuBar;
    private JMECanvas canvas;
    private JSplitPane centerSplitter;
    
    public void initializeModule() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
                GraphicsDevice defaultDevice = env.getDefaultScreenDevice();
                GraphicsDevice targetDevice = defaultDevice;
                // targetDevice ends as the default screen device, and the frame is created on that
                // device's default configuration.
                for (GraphicsDevice dev : env.getScreenDevices()) {
                    if (dev == defaultDevice) {
                        targetDevice = dev;
                        break;
                    }
                }

                window = new JFrame("Jupiter", targetDevice.getDefaultConfiguration());
                menuBar = new JMenuBar();
                window.setJMenuBar(menuBar);
                window.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowOpened(WindowEvent e) {
                    }

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing the window only asks the application to stop; since startModule
                        // sets DO_NOTHING_ON_CLOSE, the frame is disposed in stopModule, not by
                        // Swing.
                        getModuleApplication().stop();
                    }
                });

                centerTabbedComponent = new JTabbedPane();
            }
        });
    }

    @Override
    public void startModule() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                SceneGraphModule engine = getModule(SceneGraphModule.class);
                // Without a SceneGraphModule, canvas3d stays null and the center pane starts with
                // no tabs.
                if (engine != null) {
                    canvas3d = getModule(SceneGraphModule.class).getScreen();
                    centerTabbedComponent.addTab("3D Universe", canvas3d);
                }

                // GridLayout(1, 1) makes the single child that popupComponent puts in each panel
                // fill the whole panel.
                eastComponent = new JPanel(new GridLayout(1, 1));
                westComponent = new JPanel(new GridLayout(1, 1));
                northComponent = new JPanel(new GridLayout(1, 1));
                southComponent = new JPanel(new GridLayout(1, 1));
                eastTabbedComponent = new JTabbedPane();
                // The east placeholder panel is always tab 0 of the east pane, which is why
                // popupComponent retitles index 0 for EAST; its title is empty until the first
                // EAST popup.
                eastTabbedComponent.addTab("", eastComponent);

                window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

                window.add(westComponent, BorderLayout.WEST);
                window.add(northComponent, BorderLayout.NORTH);
                window.add(southComponent, BorderLayout.SOUTH);

                centerSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, centerTabbedComponent, eastTabbedComponent);
                // The divider sits 600 pixels from the left, so in the 1024-pixel-wide frame the
                // east pane gets roughly the remaining 424 pixels.
                centerSplitter.setDividerLocation(600);
                window.add(centerSplitter, BorderLayout.CENTER);

                popupContainers = new JComponent[PopupComponentLocation.values().length];
                popupContainers[PopupComponentLocation.NORTH.ordinal()] = northComponent;
                popupContainers[PopupComponentLocation.EAST.ordinal()] = eastComponent;
                popupContainers[PopupComponentLocation.WEST.ordinal()] = westComponent;
                popupContainers[PopupComponentLocation.SOUTH.ordinal()] = southComponent;
                popupContainers[PopupComponentLocation.CENTER.ordinal()] = centerTabbedComponent;

                setupTabbedPaneDndSystem();

                window.pack();
                // setSize after pack overrides the packed size, so the frame always opens at 1024
                // by 768.
                window.setSize(1024, 768);
                window.setVisible(true);
            }
        });
    }

    public void stopModule() {
        System.out.println("MAINWINDOWMODULE STOP MODULE");
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                window.dispose();
            }
        });
    }

    public void destroyModule() {
        // The close is queued on jME's game task queue rather than called here, so it runs
        // wherever that queue is executed, not on the calling thread.
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                DisplaySystem.getDisplaySystem().close();
                return null;
            }
        });

    }
    /**
     * Last cursor requested through setCursor, updated on the caller's thread before the Swing
     * task runs; null stands for the default cursor.
     */
    private Cursor currentCursor;

    public void setCursor(final Cursor cursor) {
        // Compared by reference, so passing the same Cursor instance twice posts only one task.
        if (currentCursor == cursor) {
            return;
        }
        currentCursor = cursor;

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                if (cursor != canvas3d.getCursor()) {
                    // A null request becomes the platform default cursor, so setCursor(null)
                    // restores the normal pointer on the 3D canvas.
                    canvas3d.setCursor(cursor == null ? Cursor.getDefaultCursor() : cursor);
                }
            }
        });
    }

    /**
     * For WEST, EAST, NORTH and SOUTH the panel's previous child is removed, so each of those
     * slots shows one component at a time. For EAST_TABBED and CENTER a component already in the
     * pane is just selected; otherwise it becomes a new tab titled with its name. For example,
     * calling CENTER twice with the same panel adds one tab, then selects it.
     */
    public void popupComponent(final JComponent component, final PopupComponentLocation location) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                switch (location) {
                    case WEST:
                        westComponent.removeAll();
                        westComponent.add(component);
                        westComponent.revalidate();
                        westComponent.repaint();
                        break;
                    case EAST:
                        eastComponent.removeAll();
                        eastComponent.add(component);
                        eastComponent.revalidate();
                        eastComponent.repaint();
                        // The tab title comes from component.getName(), so a component with no
                        // name leaves the east tab untitled.
                        eastTabbedComponent.setTitleAt(0, component.getName());
                        break;
                    case NORTH:
                        northComponent.removeAll();
                        northComponent.add(component);
                        northComponent.revalidate();
                        northComponent.repaint();
                        break;
                    case SOUTH:
                        southComponent.removeAll();
                        southComponent.add(component);
                        southComponent.revalidate();
                        southComponent.repaint();
                        break;
                    case EAST_TABBED:
                        int index = eastTabbedComponent.indexOfComponent(component);
                        if (index >= 0) {
                            eastTabbedComponent.setSelectedIndex(index);
                        } else {
                            eastTabbedComponent.addTab(component.getName(), component);
                        }
                        break;
                    case CENTER:
                        // Reuses the index variable declared in the EAST_TABBED case, since all
                        // cases share the switch block's scope.
                        index = centerTabbedComponent.indexOfComponent(component);
                        if (index >= 0) {
                            centerTabbedComponent.setSelectedIndex(index);
                        } else {
                            centerTabbedComponent.addTab(component.getName(), component);
                        }
                        break;
                }
            }
        });
    }

    public void installMenu(final JMenu menu) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Menus are merged by their text. If the bar already has one with the same text,
                // the incoming menu gets a separator at the top, and its items are moved into the
                // existing menu. For example, an existing File menu with Open and Save, merged
                // with an incoming File menu holding Export, becomes Open, Save, separator,
                // Export.
                JMenu target = findMenu(menu);
                if (target != menu) {
                    menu.insertSeparator(0);
                    // The items are copied to a list first because adding each one to the target
                    // menu removes it from the incoming menu, which would shift the indices of a
                    // direct loop.
                    LinkedList<Component> menuComponents = new LinkedList<Component>();
                    for (int i = 0; i < menu.getMenuComponentCount(); i++) {
                        menuComponents.add(menu.getMenuComponent(i));
                    }
                    for (Component c : menuComponents) {
                        target.add(c);
                    }
                }
                // When target is already on the bar, Container.add first removes it and then
                // appends it, so a merged menu moves to the end of the bar.
                menuBar.add(target);
                menuBar.revalidate();
                menuBar.repaint();
                ((JComponent) window.getContentPane()).revalidate();
            }
        });
    }

    /**
     * Returns the first bar menu whose text matches, or the argument itself when none does;
     * installMenu tests identity against the argument to tell the two cases apart.
     */
    private JMenu findMenu(JMenu target) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            if (menu != null) {
                if (menu.getText().equals(target.getText())) {
                    return menu;
                }
            }
        }
        return target;
    }
    /**
     * The JVM-local MIME type passes the Component reference itself within this VM instead of
     * serialising it. Only this single instance is ever offered, so the identity comparisons below
     * are enough.
     */
    private static final DataFlavor COMPONENT_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "UI Component");

    private static class ComponentTransferable implements Transferable {

        private final Component COMPONENT;

        ComponentTransferable(Component c) {
            this.COMPONENT = c;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{COMPONENT_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor == COMPONENT_FLAVOR;
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            if (flavor != COMPONENT_FLAVOR) {
                throw new UnsupportedFlavorException(flavor);
            }
            return COMPONENT;
        }
    }

    /**
     * indexAtLocation returns -1 when the drag did not start over a tab header, and then no drag
     * begins. The east placeholder panel and the 3D canvas are excluded, so they can never leave
     * their panes.
     */
    private void dragFrom(DragGestureEvent e, JTabbedPane source) {
        Point p = e.getDragOrigin();
        int tabIndex = source.indexAtLocation(p.x, p.y);
        if (tabIndex >= 0) {
            Component c = source.getComponentAt(tabIndex);
            if (c != eastComponent && c != canvas3d) {
                Transferable t = new ComponentTransferable(c);
                e.startDrag(DragSource.DefaultMoveDrop, t);
            }
        }
    }

    /**
     * Data in other flavors is ignored here without calling acceptDrop or rejectDrop.
     */
    private void dropTo(DropTargetDropEvent e, JTabbedPane target) {
        if (e.isDataFlavorSupported(COMPONENT_FLAVOR)) {
            e.acceptDrop(DnDConstants.ACTION_MOVE);

            Transferable t = e.getTransferable();
            try {
                Component c = (Component) t.getTransferData(COMPONENT_FLAVOR);
                // A drop back onto the pane that already holds the component is reported as
                // failed, so its tab is not re-added.
                if (c.getParent() != target) {
                    // addTab adds the component to this pane, and Swing first removes it from its
                    // old parent, so the source pane loses the tab and the move is completed.
                    target.addTab(c.getName(), c);
                    e.dropComplete(true);
                } else {
                    e.dropComplete(false);
                }
            } catch (Exception ex) {
                e.dropComplete(false);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each tab pane is registered as both a drag source and a drop target, so tabs can move from
     * center to east and back; a drop on the pane they came from is refused in dropTo.
     */
    private void setupTabbedPaneDndSystem() {
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(centerTabbedComponent, DnDConstants.ACTION_MOVE,
                new DragGestureListener() {

                    public void dragGestureRecognized(DragGestureEvent e) {
                        dragFrom(e, centerTabbedComponent);
                    }
                });

        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(eastTabbedComponent, DnDConstants.ACTION_MOVE,
                new DragGestureListener() {

                    public void dragGestureRecognized(DragGestureEvent e) {
                        dragFrom(e, eastTabbedComponent);
                    }
                });

        new DropTarget(eastTabbedComponent, new DropTargetAdapter() {

            public void drop(DropTargetDropEvent e) {
                dropTo(e, eastTabbedComponent);
            }
        });
        new DropTarget(centerTabbedComponent, new DropTargetAdapter() {

            public void drop(DropTargetDropEvent e) {
                dropTo(e, centerTabbedComponent);
            }
        });

    }
}
