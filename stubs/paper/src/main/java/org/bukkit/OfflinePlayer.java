// Stand-in for Bukkit's OfflinePlayer: a player known by id, online or not.
package org.bukkit;

import io.papermc.paper.persistence.PersistentDataContainerView;
import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    PersistentDataContainerView getPersistentDataContainer();
}
