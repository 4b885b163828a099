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

    List<org.bukkit.entity.Player> getPlayers();

    <T> T getGameRuleValue(GameRule<T> rule);

    /** Ticks since the world began. */
    long getFullTime();

    void setFullTime(long time);

    boolean isDayTime();

    boolean hasStorm();

    void setStorm(boolean storm);

    boolean isThundering();

    void setThundering(boolean thundering);

    List<Entity> getEntities();

    /** The lowest block height, as in the overworld. */
    default int getMinHeight() { return -64; }

    /** One above the highest block height, as in the overworld. */
    default int getMaxHeight() { return 320; }

    /** The host plays no sounds. */
    default void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {}

    /** The host shows no particles to a world. */
    default void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {}

    /** The entity of that UUID in this world, or null. */
    Entity getEntity(UUID uuid);

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item);

    void playEffect(Location location, Effect effect, int data);

    /** Creates an entity of [clazz] at [location], hands it to [function], then adds it to the world. */
    <T extends Entity> T spawn(Location location, Class<T> clazz, java.util.function.Consumer<? super T> function);

    /** The entities of [clazz] within [radius] of [location] on each axis. */
    <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> clazz, Location location, double radius);
}
