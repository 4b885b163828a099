// Stand-in for Paper's AsyncPlayerConnectionConfigureEvent: configuration may wait here (off the main thread) before the join.
package io.papermc.paper.event.connection.configuration;

import io.papermc.paper.connection.PlayerConfigurationConnection;
import org.bukkit.event.HandlerList;

public class AsyncPlayerConnectionConfigureEvent extends PlayerConnectionConfigurationEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public AsyncPlayerConnectionConfigureEvent(PlayerConfigurationConnection connection) { super(connection, true); }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
