package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

/** Stand-in for the integrated server: tasks given to execute run on its thread when the host drains them. */
public class MinecraftServer {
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
