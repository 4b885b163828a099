// Stand-in for Bukkit's Chunk: a 16 by 16 column of a world, holding persistent data.
package org.bukkit;

import org.bukkit.persistence.PersistentDataHolder;

public interface Chunk extends PersistentDataHolder {
    int getX();

    int getZ();

    World getWorld();

    org.bukkit.entity.Entity[] getEntities();
}
