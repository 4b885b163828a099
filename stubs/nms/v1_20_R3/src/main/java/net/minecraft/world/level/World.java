// Stand-in for the server's World (Mojang: Level): a world; the stand-in keeps its entities by id and traces no blocks.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.MovingObjectPositionBlock;

public class World {
    private final org.bukkit.World world;
    private final Map<Integer, Entity> entities = new ConcurrentHashMap<>();

    public World(org.bukkit.World world) { this.world = world; }

    public org.bukkit.World getWorld() { return world; }

    protected void add(Entity entity) { entities.put(entity.aj(), entity); }

    /** The entity of the id, or null. */
    public Entity a(int id) { return entities.get(id); }

    /** The entities other than except standing in the box that pass the filter. */
    public List<Entity> a(Entity except, AxisAlignedBB box, Predicate<? super Entity> filter) {
        return entities.values().stream().filter(e -> e != except && filter.test(e) && box.contains(e.dr(), e.dt(), e.dx())).toList();
    }

    /** A block ray trace; with no block shapes the ray ends where it was aimed. */
    public MovingObjectPositionBlock a(RayTrace context) {
        return new MovingObjectPositionBlock(context.to(), EnumDirection.b, new BlockPosition((int) Math.floor(context.to().c()), (int) Math.floor(context.to().d()), (int) Math.floor(context.to().e())));
    }
}
