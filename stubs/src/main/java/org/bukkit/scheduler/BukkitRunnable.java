/*
 * Stand-in for the game server's API (Bukkit's BukkitRunnable): a task that can cancel itself.
 */
package org.bukkit.scheduler;

import java.util.concurrent.Future;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private Future<?> task;
    private boolean cancelled;

    public synchronized void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!isCancelled()) {
                run();
            }
        }, delay, period);
    }

    /**
     * Cancelling before scheduling only sets the flag here, while Bukkit throws
     * IllegalStateException.
     */
    public synchronized void cancel() {
        cancelled = true;
        if (task != null) {
            task.cancel(false);
        }
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }
}
