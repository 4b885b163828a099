// Stand-in for Paper's PlayerConnectionCloseEvent: a player's connection closed, in any phase.
package com.destroystokyo.paper.event.player;

import java.util.UUID;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerConnectionCloseEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final UUID playerUniqueId;
    private final String playerName;

    /**
     * Paper's event also carries the player's IP address; this one has only id and name.
     */
    public PlayerConnectionCloseEvent(UUID playerUniqueId, String playerName) {
        this.playerUniqueId = playerUniqueId;
        this.playerName = playerName;
    }

    public UUID getPlayerUniqueId() { return playerUniqueId; }

    public String getPlayerName() { return playerName; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
