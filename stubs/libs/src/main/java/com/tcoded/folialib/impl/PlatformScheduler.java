// Stand-in for FoliaLib's PlatformScheduler: tasks by region, entity, or globally; delays and periods in ticks.
package com.tcoded.folialib.impl;

import com.tcoded.folialib.wrapper.task.WrappedTask;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * FoliaLib's own scheduler interface declares many more methods than this stub does.
 */
public interface PlatformScheduler {
    CompletableFuture<Void> runNextTick(Consumer<WrappedTask> consumer);

    WrappedTask runLater(Runnable runnable, long delay);

    WrappedTask runTimer(Runnable runnable, long delay, long period);

    WrappedTask runTimerAsync(Runnable runnable, long delay, long period);

    CompletableFuture<Void> runAtLocation(Location location, Consumer<WrappedTask> consumer);

    WrappedTask runAtLocationLater(Location location, Runnable runnable, long delay);

    CompletableFuture<Void> runAtEntity(Entity entity, Consumer<WrappedTask> consumer);

    WrappedTask runAtEntityLater(Entity entity, Runnable runnable, long delay);

    WrappedTask runAtEntityTimer(Entity entity, Runnable runnable, long delay, long period);

    void cancelTask(WrappedTask task);
}
