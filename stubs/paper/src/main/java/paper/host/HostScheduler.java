// The host's scheduler: a main thread that runs sync tasks tick by tick (50 ms), and an executor for async ones.
package paper.host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class HostScheduler implements BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final AtomicInteger ids = new AtomicInteger();
    private final Thread mainThread;
    private volatile boolean running = true;
    private long tick;

    HostScheduler() {
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.start();
    }

    private void loop() {
        while (running) {
            long start = System.nanoTime();
            tick++;
            for (Task task : tasks) {
                if (task.cancelled || task.nextTick > tick) continue;
                if (task.period <= 0) tasks.remove(task);
                else task.nextTick = tick + task.period;
                if (task.async) async.execute(task::run);
                else task.run();
            }
            long sleep = 50 - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            try {
                if (sleep > 0) Thread.sleep(sleep);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public boolean isMainThread() { return Thread.currentThread() == mainThread; }

    /** Runs the action on the main thread and waits for its result. */
    public <T> T callSync(Supplier<T> action) {
        if (isMainThread()) return action.get();
        CompletableFuture<T> future = new CompletableFuture<>();
        schedule(null, () -> {
            try {
                future.complete(action.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        }, 0, 0, false);
        return future.join();
    }

    void shutdown() {
        running = false;
        async.shutdown();
        try {
            mainThread.join(1000);
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * There is no check that the plug-in is enabled; Bukkit throws IllegalPluginAccessException
     * when a disabled plug-in schedules a task.
     */
    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean isAsync) {
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, tick + Math.max(1, delay), period, isAsync);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, false); }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, false); }

    /**
     * A negative period repeats every tick here, whereas Bukkit runs such a task only once; a
     * period of zero becomes one in both.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), false); }

    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // The task starts on the executor at once rather than on the next tick as in Bukkit.
        Task t = new Task(ids.incrementAndGet(), plugin, task, 0, 0, true);
        async.execute(t::run);
        return t;
    }

    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    @Override public void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(tasks)) if (task.plugin == plugin) task.cancel();
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        final boolean async;
        volatile long nextTick;
        volatile boolean cancelled;

        Task(int id, Plugin plugin, Runnable runnable, long nextTick, long period, boolean async) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
            this.async = async;
        }

        void run() {
            if (cancelled) return;
            try {
                runnable.run();
            } catch (Throwable t) {
                Logger.getLogger("Server").log(Level.WARNING, "Task #" + id + " generated an exception", t);
            }
        }

        @Override public int getTaskId() { return id; }

        @Override public boolean isCancelled() { return cancelled; }

        @Override public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }
}
