// Stand-in for the server's BlockItem: an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;

public class BlockItem extends Item {
    public InteractionResult place(BlockPlaceContext context) { return InteractionResult.FAIL; }
}
