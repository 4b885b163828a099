// Stand-in for Bukkit's Block: one position of a world and its type.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Only a few of Bukkit's Block methods exist here; getRelative with a distance and many others are
 * absent.
 */
public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Chunk getChunk();

    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    void setBlockData(BlockData data, boolean applyPhysics);

    default void setBlockData(BlockData data) { setBlockData(data, true); }

    default boolean isEmpty() { return getType().isAir(); }

    default Block getRelative(BlockFace face) { return getWorld().getBlockAt(getX() + face.getModX(), getY() + face.getModY(), getZ() + face.getModZ()); }
}
