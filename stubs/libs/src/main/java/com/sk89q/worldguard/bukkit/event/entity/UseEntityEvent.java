// Stand-in for WorldGuard's UseEntityEvent: WorldGuard asks whether an entity may be used; listeners allow or deny.
package com.sk89q.worldguard.bukkit.event.entity;

import com.sk89q.worldguard.bukkit.cause.Cause;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Unlike WorldGuard's event, this one is not Cancellable; only setAllowed changes its result.
 */
public class UseEntityEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Cause cause;
    private final Entity entity;
    private Event.Result result = Event.Result.DEFAULT;

    public UseEntityEvent(Cause cause, Entity entity) {
        this.cause = cause;
        this.entity = entity;
    }

    public Cause getCause() { return cause; }

    public Entity getEntity() { return entity; }

    public Event.Result getResult() { return result; }

    public void setAllowed(boolean allowed) { result = allowed ? Event.Result.ALLOW : Event.Result.DENY; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
