// The host's world in memory: block types by position (air where none is set), chunks made on first use, entities by UUID.
package paper.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Keeps blocks, chunks, entities, time, weather and three game rules in maps and fields. Adding or
 * removing an entity fires track or untrack events between it and each other entity in the world,
 * one for each player on either side.
 */
public class HostWorld implements World {
    private final String name;
    private final UUID uid;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();
    private final Map<List<Integer>, BlockData> blockData = new ConcurrentHashMap<>();
    private final Map<List<Integer>, HostChunk> chunks = new ConcurrentHashMap<>();
    private final Map<UUID, Entity> entities = new ConcurrentHashMap<>();

    public HostWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes());
    }

    Material typeAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    void setTypeAt(int x, int y, int z, Material type) {
        blockData.remove(List.of(x, y, z));
        if (type.isAir()) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), type);
    }

    /** The data set at the position, or the plain data of its type. */
    BlockData dataAt(int x, int y, int z) {
        BlockData data = blockData.get(List.of(x, y, z));
        return HostBlockData.served(data != null ? data.clone() : new HostBlockData(typeAt(x, y, z), Map.of()));
    }

    void setDataAt(int x, int y, int z, BlockData data) {
        setTypeAt(x, y, z, data.getMaterial());
        if (!data.getMaterial().isAir()) blockData.put(List.of(x, y, z), data.clone());
    }

    /** Whether a block set in chunk [chunkX], [chunkZ] has [data]. */
    boolean chunkContains(int chunkX, int chunkZ, BlockData data) {
        for (List<Integer> pos : blocks.keySet())
            if (pos.get(0) >> 4 == chunkX && pos.get(2) >> 4 == chunkZ && dataAt(pos.get(0), pos.get(1), pos.get(2)).equals(data)) return true;
        return false;
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getUniqueId(), entity);
        tracking(entity, true);
    }

    @Override public Entity getEntity(UUID uuid) { return entities.get(uuid); }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getUniqueId()) != null) tracking(entity, false);
    }

    /** The host's rule: every player in a world tracks every other entity there, so tracking starts and stops both ways. */
    private void tracking(Entity entity, boolean starts) {
        for (Entity other : getEntities()) {
            if (other == entity) continue;
            if (other instanceof Player player) track(player, entity, starts);
            if (entity instanceof Player player) track(player, other, starts);
        }
    }

    private static void track(Player player, Entity entity, boolean starts) {
        Bukkit.getPluginManager().callEvent(starts ? new io.papermc.paper.event.player.PlayerTrackEntityEvent(player, entity)
            : new io.papermc.paper.event.player.PlayerUntrackEntityEvent(player, entity));
    }

    @Override public String getName() { return name; }

    @Override public UUID getUID() { return uid; }

    @Override public Block getBlockAt(int x, int y, int z) { return new HostBlock(this, x, y, z); }

    @Override public HostChunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(List.of(x, z), k -> new HostChunk(this, x, z)); }

    /** Every chunk of a world kept in memory counts as loaded. */
    @Override public boolean isChunkLoaded(int x, int z) { return true; }

    /** The chunks made so far, by a block or chunk lookup. */
    @Override public Chunk[] getLoadedChunks() { return chunks.values().toArray(new Chunk[0]); }

    /** The host has no view distance: every online player in this world sees each of its chunks. */
    private volatile long fullTime;
    private volatile boolean storm, thundering;
    private final Map<org.bukkit.GameRule<?>, Object> gameRules = new ConcurrentHashMap<>(Map.of(
        org.bukkit.GameRule.DO_DAYLIGHT_CYCLE, true, org.bukkit.GameRule.DO_WEATHER_CYCLE, true, org.bukkit.GameRule.PLAYERS_SLEEPING_PERCENTAGE, 100));

    @Override public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    /**
     * Only the daylight cycle, weather cycle and sleeping percentage rules hold values here, so
     * any other rule gives null, unlike Bukkit, which returns the world's value for every rule.
     */
    @SuppressWarnings("unchecked")
    @Override public <T> T getGameRuleValue(org.bukkit.GameRule<T> rule) { return (T) gameRules.get(rule); }

    @Override public long getFullTime() { return fullTime; }

    @Override public void setFullTime(long time) { fullTime = time; }

    /** Day as the game counts it: the sky is light from tick 23460 to tick 12541 of each day. */
    @Override public boolean isDayTime() {
        long time = Math.floorMod(fullTime, 24000L);
        return time < 12542 || time >= 23460;
    }

    @Override public boolean hasStorm() { return storm; }

    @Override public void setStorm(boolean storm) { this.storm = storm; }

    @Override public boolean isThundering() { return thundering; }

    @Override public void setThundering(boolean thundering) { this.thundering = thundering; }

    @Override public Collection<Player> getPlayersSeeingChunk(int x, int z) {
        List<Player> seeing = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) if (player.getWorld() == this) seeing.add(player);
        return seeing;
    }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    @Override public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) if (cls.isInstance(entity)) found.add(cls.cast(entity));
        return found;
    }

    /** Only item displays can be spawned on the host. */
    @Override public <T extends Entity> T spawn(org.bukkit.Location location, Class<T> clazz, java.util.function.Consumer<? super T> function) {
        if (clazz != org.bukkit.entity.ItemDisplay.class) throw new UnsupportedOperationException("The host cannot spawn " + clazz.getSimpleName());
        T entity = clazz.cast(new HostItemDisplay(location));
        function.accept(entity);
        addEntity(entity);
        Bukkit.getPluginManager().callEvent(new com.destroystokyo.paper.event.entity.EntityAddToWorldEvent(entity));
        return entity;
    }

    @Override public <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> clazz, org.bukkit.Location location, double radius) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            org.bukkit.Location at = entity.getLocation();
            if (clazz.isInstance(entity) && at.getWorld() == this && Math.abs(at.getX() - location.getX()) <= radius
                && Math.abs(at.getY() - location.getY()) <= radius && Math.abs(at.getZ() - location.getZ()) <= radius) found.add((T) entity);
        }
        return found;
    }

    /**
     * The item is placed exactly at the location, whereas Bukkit offsets a naturally dropped item
     * by a small random amount.
     */
    @Override public org.bukkit.entity.Item dropItemNaturally(org.bukkit.Location location, org.bukkit.inventory.ItemStack item) {
        HostItem dropped = new HostItem(location, item);
        addEntity(dropped);
        return dropped;
    }

    /** The host has no client to show effects to. */
    @Override public void playEffect(org.bukkit.Location location, org.bukkit.Effect effect, int data) {}

    @Override public String toString() { return "HostWorld{" + name + "}"; }
}
