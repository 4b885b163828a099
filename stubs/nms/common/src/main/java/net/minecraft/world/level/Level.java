// Stand-in for the server's Level: a world; the stand-in keeps its entities by id and traces no blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import org.bukkit.World;

public class Level {
    private final World world;
    private final Map<Integer, Entity> entities = new ConcurrentHashMap<>();

    public Level(World world) { this.world = world; }

    public World getWorld() { return world; }

    public Entity getEntity(int id) { return entities.get(id); }

    /**
     * Always true here, while the server's can refuse a spawn.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public boolean addFreshEntity(Entity entity, org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason reason) { return addFreshEntity(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    /**
     * Only each entity's position point is tested against the box, while the server's tests
     * whether the entity's bounding box intersects it.
     */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity == except || !filter.test(entity)) continue;
            if (entity.getX() >= box.minX() && entity.getX() <= box.maxX() && entity.getY() >= box.minY() && entity.getY() <= box.maxY() && entity.getZ() >= box.minZ() && entity.getZ() <= box.maxZ()) found.add(entity);
        }
        return found;
    }

    /** The stand-in has no block shapes: the ray ends where it was aimed. */
    public BlockHitResult clip(ClipContext context) { return new BlockHitResult(context.to(), Direction.UP, new BlockPos((int) Math.floor(context.to().x), (int) Math.floor(context.to().y), (int) Math.floor(context.to().z))); }
}
