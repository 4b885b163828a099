// Stand-in for Paper's base of the configuration-phase connection events.
package io.papermc.paper.event.connection.configuration;

import io.papermc.paper.connection.PlayerConfigurationConnection;
import org.bukkit.event.Event;

public abstract class PlayerConnectionConfigurationEvent extends Event {
    private final PlayerConfigurationConnection connection;

    protected PlayerConnectionConfigurationEvent(PlayerConfigurationConnection connection, boolean async) {
        super(async);
        this.connection = connection;
    }

    public PlayerConfigurationConnection getConnection() { return connection; }
}
