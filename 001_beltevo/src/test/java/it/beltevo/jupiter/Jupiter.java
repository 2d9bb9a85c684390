package it.beltevo.jupiter;

import com.jme.scene.Node;
import com.jme.util.GameTaskQueueManager;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.framework.ApplicationModule;
import it.beltevo.jupiter.modules.SavableBuilderModule;
import it.beltevo.jupiter.modules.SceneGraphModule;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;

/**
 * Test helper: starts the program once per test JVM through Main, then reaches its modules, its
 * windows and its 3D loop.
 */
public final class Jupiter {

    private Jupiter() {
    }

    /** Starts the program as a user does and returns when every module has started. */
    public static synchronized void start() throws Exception {
        if (Main.application != null) {
            return;
        }
        Main.main(new String[0]);
        // The splash is built by the first task Main posts; start has returned once it is disposed.
        edt(() -> { });
        JWindow splash = find(JWindow.class, w -> w.isShowing());
        waitFor(() -> !splash.isDisplayable());
        settle();
    }

    public static <T extends ApplicationModule> T module(Class<T> type) {
        return Main.application.getModule(type);
    }

    /** The scene root the editor builds in ("root"). */
    public static Node root() throws Exception {
        Object sgm = module(SceneGraphModule.class);
        Method m = sgm.getClass().getDeclaredMethod("getRootNode");
        m.setAccessible(true);
        return (Node) m.invoke(sgm);
    }

    public static JFrame frame() {
        return find(JFrame.class, f -> "Jupiter".equals(f.getTitle()));
    }

    public static void edt(Runnable task) throws Exception {
        EventQueue.invokeAndWait(task);
    }

    /** Runs the task in the 3D loop after every request queued before it, and returns its result. */
    public static <T> T engine(Callable<T> task) throws Exception {
        return GameTaskQueueManager.getManager().update(task).get(20, TimeUnit.SECONDS);
    }

    /** Lets queued requests and the event-thread work they post run to the end. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            edt(() -> { });
            engine(() -> null);
        }
        edt(() -> { });
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(50);
        }
    }

    /** Brings up the 3D Element Builder (as a right click does) and clicks one of its links. */
    public static void link(String href) throws Exception {
        module(SavableBuilderModule.class).activate();
        settle();
        edt(() -> {
            JEditorPane menu = find(JEditorPane.class, p -> p.getText().contains("\"" + href + "\""));
            menu.fireHyperlinkUpdate(new HyperlinkEvent(menu, HyperlinkEvent.EventType.ACTIVATED, null, href));
        });
        settle();
    }

    /** Selects the named element as a click in the Elements tree does. */
    public static void select(String name) throws Exception {
        Callback request = new Callback(Jupiter.class) {
            public void call() {
            }
        };
        request.set("name", name);
        module(SceneGraphModule.class).selectElement(request);
        settle();
    }

    /** Clicks an item of a menu of the main window's menu bar, e.g. menu("Edit", "Undo"). */
    public static void menu(String menu, String item) throws Exception {
        edt(() -> {
            for (Component m : frame().getJMenuBar().getComponents()) {
                for (Component it : m instanceof JMenu && menu.equals(((JMenu) m).getText())
                        ? ((JMenu) m).getMenuComponents() : new Component[0]) {
                    if (it instanceof JMenuItem && item.equals(((JMenuItem) it).getText())) {
                        ((JMenuItem) it).doClick();
                    }
                }
            }
        });
        settle();
    }

    /** Brings the named tab to the front, as a click on its title does. */
    public static void tab(String title) throws Exception {
        edt(() -> {
            JTabbedPane tabs = find(JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
        });
    }

    /** Ends a drag and drop on the component at the point, as the user's drop of that payload there does. */
    public static void drop(Component target, Point at, Transferable payload) throws Exception {
        DropTarget dt = target.getDropTarget();
        edt(() -> dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), at, DnDConstants.ACTION_LINK,
                DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK) {
            public Transferable getTransferable() {
                return payload;
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return payload.isDataFlavorSupported(flavor);
            }

            public void acceptDrop(int action) {
            }

            public void rejectDrop() {
            }

            public void dropComplete(boolean success) {
            }
        }));
        settle();
    }

    /**
     * Starts a drag at the point of the source through the owner's drag handler (the private method its gesture
     * recognizer calls) and returns what the drag carries.
     */
    public static Transferable drag(Object owner, String handler, Component source, Point at) throws Exception {
        Transferable[] carried = new Transferable[1];
        DragGestureRecognizer recognizer = new DragGestureRecognizer(DragSource.getDefaultDragSource(), source, DnDConstants.ACTION_LINK) {
            protected void registerListeners() {
            }

            protected void unregisterListeners() {
            }
        };
        DragGestureEvent gesture = new DragGestureEvent(recognizer, DnDConstants.ACTION_LINK, at,
                List.of(new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0, 0, at.x, at.y, 1, false))) {
            public void startDrag(Cursor cursor, Transferable payload) {
                carried[0] = payload;
            }
        };
        Method m = owner.getClass().getDeclaredMethod(handler, DragGestureEvent.class);
        m.setAccessible(true);
        edt(() -> {
            try {
                m.invoke(owner, gesture);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        return carried[0];
    }

    /** Types the text into the showing popup input field and presses Enter. */
    public static void input(String text) throws Exception {
        edt(() -> {
            JTextField field = find(JTextField.class, f -> f.isShowing() && SwingUtilities.getAncestorOfClass(JPopupMenu.class, f) != null);
            field.setText(text);
            field.postActionEvent();
        });
        settle();
    }

    /** Right-clicks the component at the point and clicks the item of the menu that opens. */
    public static void popup(Component c, Point at, String item) throws Exception {
        edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, at.x, at.y, 1, true,
                MouseEvent.BUTTON3)));
        edt(() -> find(JMenuItem.class, i -> i.isShowing() && item.equals(i.getText())).doClick());
        settle();
    }

    /** Answers the next input dialog with the text and OK, from another thread since the dialog blocks its caller. */
    public static void answer(String text) {
        new Thread(() -> {
            try {
                waitFor(() -> find(JOptionPane.class, p -> p.isShowing()) != null);
                edt(() -> {
                    JOptionPane pane = find(JOptionPane.class, p -> p.isShowing());
                    pane.setInputValue(text);
                    pane.setValue(JOptionPane.OK_OPTION);
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    /** Types a value into the X spinner of the editor with the given title inside the panel. */
    public static void spin(Container panel, String title, float x) throws Exception {
        JComponent editor = find(panel, JComponent.class, c -> {
            Border b = c.getBorder() instanceof CompoundBorder
                    ? ((CompoundBorder) c.getBorder()).getOutsideBorder() : c.getBorder();
            return b instanceof TitledBorder && title.equals(((TitledBorder) b).getTitle());
        });
        JSpinner spinner = find(editor, JSpinner.class, s -> true);
        edt(() -> spinner.setValue(x));
        settle();
    }

    /** Presses the showing button of that text, or whose tooltip starts so, as the user does. */
    public static void press(String label) throws Exception {
        AbstractButton b = find(AbstractButton.class, c -> c.isShowing() && (label.equals(c.getText())
                || (c.getToolTipText() != null && c.getToolTipText().startsWith(label))));
        edt(b::doClick);
        settle();
    }

    /** The 3D view's canvas. */
    public static Component canvas() {
        return find(Canvas.class, c -> true);
    }

    /**
     * Sends a mouse event (MouseEvent.MOUSE_PRESSED... with BUTTON1, BUTTON3 or NOBUTTON) to the 3D view at
     * x, y, as the user's mouse does, and lets a frame deliver it to the current tool.
     */
    public static void mouse(int id, int button, int x, int y) throws Exception {
        edt(() -> canvas().dispatchEvent(new MouseEvent(canvas(), id, System.currentTimeMillis(), 0, x, y, 1, false,
                button)));
        engine(() -> null);
    }

    /** The first showing component of the type that matches, in any window. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> match) {
        for (Window w : Window.getWindows()) {
            T found = find(w, type, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends Component> T find(Component c, Class<T> type, Predicate<T> match) {
        if (type.isInstance(c) && match.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a drop of these files from the desktop carries. */
    public static Transferable files(File... files) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(files);
            }
        };
    }
}
