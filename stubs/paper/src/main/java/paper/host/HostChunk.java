// The host's chunk: its coordinates and persistent data.
package paper.host;

import org.bukkit.Chunk;
import org.bukkit.World;

final class HostChunk implements Chunk {
    private final World world;
    private final int x;
    private final int z;
    private final HostDataContainer data = new HostDataContainer();

    HostChunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override public int getX() { return x; }

    @Override public int getZ() { return z; }

    @Override public World getWorld() { return world; }

    @Override public org.bukkit.entity.Entity[] getEntities() {
        return world.getEntities().stream().filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z).toArray(org.bukkit.entity.Entity[]::new);
    }

    @Override public HostDataContainer getPersistentDataContainer() { return data; }

    /**
     * No range check: Bukkit rejects x or z outside 0 to 15, while here x 16 reaches the next
     * chunk's first column.
     */
    @Override public org.bukkit.block.Block getBlock(int x, int y, int z) { return world.getBlockAt((this.x << 4) + x, y, (this.z << 4) + z); }

    @Override public boolean contains(org.bukkit.block.data.BlockData block) { return ((HostWorld) world).chunkContains(x, z, block); }
}
