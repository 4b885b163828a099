// The host's world in memory: block types by position (air where none is set), chunks made on first use, entities by UUID.
package paper.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public final class HostWorld implements World {
    private final String name;
    private final UUID uid;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();
    private final Map<List<Integer>, HostChunk> chunks = new ConcurrentHashMap<>();
    private final Map<UUID, Entity> entities = new ConcurrentHashMap<>();

    public HostWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes());
    }

    Material typeAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    void setTypeAt(int x, int y, int z, Material type) {
        if (type.isAir()) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), type);
    }

    public void addEntity(Entity entity) { entities.put(entity.getUniqueId(), entity); }

    public void removeEntity(Entity entity) { entities.remove(entity.getUniqueId()); }

    @Override public String getName() { return name; }

    @Override public UUID getUID() { return uid; }

    @Override public Block getBlockAt(int x, int y, int z) { return new HostBlock(this, x, y, z); }

    @Override public HostChunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(List.of(x, z), k -> new HostChunk(this, x, z)); }

    /** Every chunk of a world kept in memory counts as loaded. */
    @Override public boolean isChunkLoaded(int x, int z) { return true; }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    @Override public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) if (cls.isInstance(entity)) found.add(cls.cast(entity));
        return found;
    }

    @Override public String toString() { return "HostWorld{" + name + "}"; }
}
