// Stand-in for FoliaLib's wrapper of a BukkitTask; the task is set once scheduled, and a cancel before that is kept.
package com.tcoded.folialib.wrapper.task;

import org.bukkit.scheduler.BukkitTask;

public class WrappedBukkitTask implements WrappedTask {
    private volatile BukkitTask task;
    private volatile boolean cancelled;

    public WrappedBukkitTask set(BukkitTask task) {
        this.task = task;
        if (cancelled) task.cancel();
        return this;
    }

    @Override public void cancel() {
        cancelled = true;
        BukkitTask current = task;
        if (current != null) current.cancel();
    }

    @Override public boolean isCancelled() { return cancelled; }
}
