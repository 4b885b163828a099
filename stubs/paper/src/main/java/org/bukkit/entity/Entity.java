// Stand-in for Bukkit's Entity.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();

    /** A copy of where the entity is. */
    Location getLocation();

    World getWorld();

    double getWidth();

    double getHeight();
}
