// Stand-in for the server's ItemActionContext (Mojang: UseOnContext): a player using an item on a block.
package net.minecraft.world.item.context;

import net.minecraft.world.EnumHand;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.phys.MovingObjectPositionBlock;

public class ItemActionContext {
    private final MovingObjectPositionBlock hitResult;

    public ItemActionContext(EntityHuman player, EnumHand hand, MovingObjectPositionBlock hitResult) { this.hitResult = hitResult; }

    /** The block position clicked. */
    public net.minecraft.core.BlockPosition a() { return hitResult.blockPos(); }
}
