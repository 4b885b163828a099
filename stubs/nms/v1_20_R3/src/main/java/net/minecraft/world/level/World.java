// Stand-in for the server's World (Mojang: Level): a world; the stand-in traces no blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.phys.MovingObjectPositionBlock;

public class World {
    private final org.bukkit.World world;

    public World(org.bukkit.World world) { this.world = world; }

    public org.bukkit.World getWorld() { return world; }

    /** A block ray trace; with no block shapes the ray ends where it was aimed. */
    public MovingObjectPositionBlock a(RayTrace context) {
        return new MovingObjectPositionBlock(context.to(), EnumDirection.b, new BlockPosition((int) Math.floor(context.to().c()), (int) Math.floor(context.to().d()), (int) Math.floor(context.to().e())));
    }
}
