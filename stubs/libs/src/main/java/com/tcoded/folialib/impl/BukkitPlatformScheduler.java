// Stand-in for FoliaLib's non-Folia scheduler: every task goes to the Bukkit scheduler's main thread (or its async pool).
package com.tcoded.folialib.impl;

import com.tcoded.folialib.wrapper.task.WrappedBukkitTask;
import com.tcoded.folialib.wrapper.task.WrappedTask;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class BukkitPlatformScheduler implements PlatformScheduler {
    private final Plugin plugin;

    public BukkitPlatformScheduler(Plugin plugin) { this.plugin = plugin; }

    @Override public CompletableFuture<Void> runNextTick(Consumer<WrappedTask> consumer) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        WrappedBukkitTask wrapped = new WrappedBukkitTask();
        wrapped.set(Bukkit.getScheduler().runTask(plugin, () -> {
            consumer.accept(wrapped);
            done.complete(null);
        }));
        return done;
    }

    @Override public WrappedTask runLater(Runnable runnable, long delay) {
        return new WrappedBukkitTask().set(Bukkit.getScheduler().runTaskLater(plugin, runnable, delay));
    }

    @Override public WrappedTask runTimer(Runnable runnable, long delay, long period) {
        return new WrappedBukkitTask().set(Bukkit.getScheduler().runTaskTimer(plugin, runnable, delay, period));
    }

    @Override public WrappedTask runTimerAsync(Runnable runnable, long delay, long period) {
        return new WrappedBukkitTask().set(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, runnable, delay, period));
    }

    @Override public CompletableFuture<Void> runAtLocation(Location location, Consumer<WrappedTask> consumer) { return runNextTick(consumer); }

    @Override public WrappedTask runAtLocationLater(Location location, Runnable runnable, long delay) { return runLater(runnable, delay); }

    @Override public CompletableFuture<Void> runAtEntity(Entity entity, Consumer<WrappedTask> consumer) { return runNextTick(consumer); }

    @Override public WrappedTask runAtEntityLater(Entity entity, Runnable runnable, long delay) { return runLater(runnable, delay); }

    @Override public WrappedTask runAtEntityTimer(Entity entity, Runnable runnable, long delay, long period) { return runTimer(runnable, delay, period); }

    @Override public void cancelTask(WrappedTask task) { task.cancel(); }
}
