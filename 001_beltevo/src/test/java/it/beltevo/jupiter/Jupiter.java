package it.beltevo.jupiter;

import com.jme.scene.Node;
import com.jme.util.GameTaskQueueManager;

import it.beltevo.jupiter.framework.ApplicationModule;
import it.beltevo.jupiter.modules.SceneGraphModule;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JWindow;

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
}
