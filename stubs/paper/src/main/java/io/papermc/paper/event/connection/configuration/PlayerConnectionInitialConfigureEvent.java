// Stand-in for Paper's PlayerConnectionInitialConfigureEvent: a connection enters configuration for the first time.
package io.papermc.paper.event.connection.configuration;

import io.papermc.paper.connection.PlayerConfigurationConnection;
import org.bukkit.event.HandlerList;

public class PlayerConnectionInitialConfigureEvent extends PlayerConnectionConfigurationEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerConnectionInitialConfigureEvent(PlayerConfigurationConnection connection) { super(connection, false); }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
