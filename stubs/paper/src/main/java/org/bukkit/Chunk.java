// Stand-in for Bukkit's Chunk: a 16 by 16 column of a world, holding persistent data.
package org.bukkit;

import org.bukkit.persistence.PersistentDataHolder;

public interface Chunk extends PersistentDataHolder {
    int getX();

    int getZ();

    World getWorld();

    org.bukkit.entity.Entity[] getEntities();

    /** The block at [x], [z] within the chunk (0 to 15) and height [y]. */
    org.bukkit.block.Block getBlock(int x, int y, int z);

    /** Whether a block of this chunk has [block] as its data. */
    boolean contains(org.bukkit.block.data.BlockData block);
}
