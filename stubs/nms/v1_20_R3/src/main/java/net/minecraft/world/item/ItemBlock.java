// Stand-in for the server's ItemBlock (Mojang: BlockItem): an item that places a block; the stand-in places none.
package net.minecraft.world.item;

import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.item.context.BlockActionContext;

public class ItemBlock extends Item {
    public EnumInteractionResult a(BlockActionContext context) { return EnumInteractionResult.e; }
}
