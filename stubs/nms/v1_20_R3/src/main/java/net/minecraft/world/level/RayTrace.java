// Stand-in for the server's RayTrace (Mojang: ClipContext): a ray from one point to another and what stops it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3D;

public record RayTrace(Vec3D from, Vec3D to, BlockCollisionOption block, FluidCollisionOption fluid, Entity entity) {
    /** Which block shape stops the ray; b: the outline. */
    public enum BlockCollisionOption { a, b }

    /** Which fluids stop the ray; a: none. */
    public enum FluidCollisionOption { a, b }
}
