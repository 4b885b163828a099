// Stand-in for Paper's PlayerConnectionReconfigureEvent: a joined player goes back into configuration.
package io.papermc.paper.event.connection.configuration;

import io.papermc.paper.connection.PlayerConfigurationConnection;
import org.bukkit.event.HandlerList;

public class PlayerConnectionReconfigureEvent extends PlayerConnectionConfigurationEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerConnectionReconfigureEvent(PlayerConfigurationConnection connection) { super(connection, false); }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
