// Stand-in for the server's BlockHitResult: where a ray hit a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos) {
    public BlockHitResult withPosition(BlockPos pos) { return new BlockHitResult(location, direction, pos); }

    public BlockHitResult withDirection(Direction direction) { return new BlockHitResult(location, direction, blockPos); }

    public BlockPos getBlockPos() { return blockPos; }
}
