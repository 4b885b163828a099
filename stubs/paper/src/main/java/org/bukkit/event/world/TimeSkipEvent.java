// Stand-in for Bukkit's TimeSkipEvent: a world's time jumps ahead.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class TimeSkipEvent extends WorldEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final SkipReason skipReason;
    private long skipAmount;
    private boolean cancelled;

    public TimeSkipEvent(World world, SkipReason skipReason, long skipAmount) {
        super(world);
        this.skipReason = skipReason;
        this.skipAmount = skipAmount;
    }

    public SkipReason getSkipReason() { return skipReason; }

    public long getSkipAmount() { return skipAmount; }

    public void setSkipAmount(long skipAmount) { this.skipAmount = skipAmount; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }

    public enum SkipReason { COMMAND, CUSTOM, NIGHT_SKIP }
}
