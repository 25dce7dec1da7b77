// Stand-in for the Paper API (not the real one): runs asynchronous tasks on background threads.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        executor.execute(task);
    }

    /** Called by the stand-in server when it stops. */
    public void awaitTasks() throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(1, TimeUnit.MINUTES);
    }
}
