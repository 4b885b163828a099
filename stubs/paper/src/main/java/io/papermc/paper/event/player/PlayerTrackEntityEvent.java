// Stand-in for Paper's PlayerTrackEntityEvent: a player starts tracking an entity.
package io.papermc.paper.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Unlike Paper's cancellable event, this stub has no setCancelled or isCancelled.
 */
public class PlayerTrackEntityEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;

    public PlayerTrackEntityEvent(Player player, Entity entity) {
        super(player);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
