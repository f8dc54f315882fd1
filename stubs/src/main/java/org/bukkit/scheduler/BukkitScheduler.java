/*
 * Stand-in for the game server's API (Bukkit's BukkitScheduler): one main thread runs console
 * lines, events and sync tasks at 20 ticks a second; async tasks run on other threads. A disabled
 * plug-in's tasks are cancelled and it can schedule no more.
 */
package org.bukkit.scheduler;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static final long MILLIS_PER_TICK = 50;

    private volatile Thread mainThread;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(task -> {
        mainThread = new Thread(task, "Server thread");
        mainThread.setDaemon(true);
        return mainThread;
    });
    private final ExecutorService async = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<JavaPlugin, Set<Future<?>>> tasks = new ConcurrentHashMap<>();

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 0, 0);
    }

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    /** Runs the task on the main thread after DELAY ticks, then every PERIOD ticks if PERIOD > 0. */
    public Future<?> runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        Runnable logged = logged(plugin, task);
        return track(plugin, () -> period > 0
                ? main.scheduleAtFixedRate(logged, delay * MILLIS_PER_TICK, period * MILLIS_PER_TICK, TimeUnit.MILLISECONDS)
                : main.schedule(logged, delay * MILLIS_PER_TICK, TimeUnit.MILLISECONDS));
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        track(plugin, () -> async.submit(logged(plugin, task)));
    }

    public void cancelTasks(JavaPlugin plugin) {
        Set<Future<?>> cancelled = tasks.remove(plugin);
        if (cancelled != null) {
            cancelled.forEach(task -> task.cancel(false));
        }
    }

    /** The host's own work on the main thread: returns when it has run. */
    public void callSync(Runnable work) {
        try {
            main.submit(work).get();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }

    private Future<?> track(JavaPlugin plugin, Supplier<Future<?>> start) {
        if (!plugin.isEnabled()) {
            return null;
        }
        Set<Future<?>> own = tasks.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet());
        own.removeIf(Future::isDone);
        Future<?> task = start.get();
        own.add(task);
        return task;
    }

    private static Runnable logged(JavaPlugin plugin, Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("A task of " + plugin.getDescription().getName() + " failed:");
                e.printStackTrace();
            }
        };
    }
}
