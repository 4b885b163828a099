// Stand-in for Paper's PlayerConfigurationConnection: a player's connection while it configures, before the join.
package io.papermc.paper.connection;

import com.destroystokyo.paper.profile.PlayerProfile;

public interface PlayerConfigurationConnection {
    PlayerProfile getProfile();

    /** What is sent to the connecting player: resource packs, messages. */
    net.kyori.adventure.audience.Audience getAudience();
}
