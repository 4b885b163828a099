// Stand-in for Bukkit's InventoryDragEvent: a player drags items over slots of an open inventory.
package org.bukkit.event.inventory;

import java.util.Set;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Set<Integer> rawSlots;
    /**
     * Independent of the cancelled flag, unlike Bukkit, where setCancelled sets DENY or ALLOW and
     * isCancelled checks for DENY.
     */
    private Event.Result result = Event.Result.DEFAULT;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() { return rawSlots; }

    public Event.Result getResult() { return result; }

    public void setResult(Event.Result result) { this.result = result; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
