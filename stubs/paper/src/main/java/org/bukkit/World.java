// Stand-in for Bukkit's World: its blocks, chunks and entities.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface World {
    String getName();

    UUID getUID();

    Block getBlockAt(int x, int y, int z);

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    Chunk[] getLoadedChunks();

    Collection<org.bukkit.entity.Player> getPlayersSeeingChunk(int x, int z);

    List<Entity> getEntities();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item);

    void playEffect(Location location, Effect effect, int data);

    /** Creates an entity of [clazz] at [location], hands it to [function], then adds it to the world. */
    <T extends Entity> T spawn(Location location, Class<T> clazz, java.util.function.Consumer<? super T> function);

    /** The entities of [clazz] within [radius] of [location] on each axis. */
    <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> clazz, Location location, double radius);
}
