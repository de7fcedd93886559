package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the game's main-thread task queue, which the client and the server each have:
 * tasks given to execute run on that side's thread when the host drains the queue.
 */
public abstract class BlockableEventLoop {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, including those they queue; false when there was none. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) {
            task.run();
        }
        return ran;
    }
}
