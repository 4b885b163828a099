// Stand-in for the server's Item: a kind of item; a() uses it on a block.
package net.minecraft.world.item;

import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.item.context.ItemActionContext;

public class Item {
    public EnumInteractionResult a(ItemActionContext context) { return EnumInteractionResult.d; }
}
