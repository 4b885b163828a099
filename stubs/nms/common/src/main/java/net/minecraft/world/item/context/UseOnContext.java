// Stand-in for the server's UseOnContext: a player using an item on a block.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) { this.hitResult = hitResult; }

    public net.minecraft.core.BlockPos getClickedPos() { return hitResult.getBlockPos(); }
}
