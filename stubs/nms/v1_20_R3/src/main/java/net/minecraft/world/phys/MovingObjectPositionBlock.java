// Stand-in for the server's MovingObjectPositionBlock (Mojang: BlockHitResult): where a ray hit a block; a(pos) and a(face) give it moved.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;

public record MovingObjectPositionBlock(Vec3D location, EnumDirection direction, BlockPosition blockPos) {
    public MovingObjectPositionBlock a(BlockPosition pos) { return new MovingObjectPositionBlock(location, direction, pos); }

    public MovingObjectPositionBlock a(EnumDirection face) { return new MovingObjectPositionBlock(location, face, blockPos); }
}
