// Stand-in of the jME 2.0 engine: the update task queue the canvas runs each frame.
package com.jme.util;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GameTaskQueueManager {
    public static final String UPDATE = "update";
    private static final GameTaskQueueManager MANAGER = new GameTaskQueueManager();
    /**
     * Only the update queue exists in this stub, while jME also has a render queue and
     * render(Callable), so passing any other name to execute fails with a null queue here.
     */
    private final Map<String, Queue<FutureTask<?>>> queues = Map.of(UPDATE, new ConcurrentLinkedQueue<FutureTask<?>>());

    public static GameTaskQueueManager getManager() {
        return MANAGER;
    }

    public <T> Future<T> update(Callable<T> task) {
        return add(UPDATE, task);
    }

    private <T> Future<T> add(String queue, Callable<T> task) {
        FutureTask<T> future = new FutureTask<T>(task);
        queues.get(queue).add(future);
        return future;
    }

    /** Runs the tasks queued so far, in order; a failed task is logged. */
    public void execute(String queue) {
        Queue<FutureTask<?>> q = queues.get(queue);
        for (int n = q.size(); n > 0; n--) {
            FutureTask<?> task = q.poll();
            task.run();
            try {
                task.get();
            } catch (Exception e) {
                Logger.getLogger(GameTaskQueueManager.class.getName()).log(Level.SEVERE, "Task failed", e.getCause());
            }
        }
    }
}
