// The host's block: a position in a HostWorld, whose type the world keeps.
package paper.host;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

record HostBlock(HostWorld getWorld, int getX, int getY, int getZ) implements Block {
    @Override public Location getLocation() { return new Location(getWorld, getX, getY, getZ); }

    @Override public Chunk getChunk() { return getWorld.getChunkAt(getX >> 4, getZ >> 4); }

    @Override public Material getType() { return getWorld.typeAt(getX, getY, getZ); }

    @Override public void setType(Material type) { getWorld.setTypeAt(getX, getY, getZ, type); }

    @Override public BlockData getBlockData() { return getWorld.dataAt(getX, getY, getZ); }

    /** The host has no physics: [applyPhysics] changes nothing. */
    @Override public void setBlockData(BlockData data, boolean applyPhysics) { getWorld.setDataAt(getX, getY, getZ, data); }
}
