// Stand-in for the server's BlockActionContext (Mojang: BlockPlaceContext): a player placing a block item.
package net.minecraft.world.item.context;

import net.minecraft.world.EnumHand;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.MovingObjectPositionBlock;

public class BlockActionContext extends ItemActionContext {
    public BlockActionContext(World level, EntityHuman player, EnumHand hand, ItemStack stack, MovingObjectPositionBlock hitResult) { super(player, hand, hitResult); }
}
