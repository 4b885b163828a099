// Stand-in for Paper's EntityAddToWorldEvent: an entity entered a loaded world.
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;

public class EntityAddToWorldEvent extends EntityEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public EntityAddToWorldEvent(Entity entity) { super(entity); }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
