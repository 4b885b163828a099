// Stand-in for the server's Item: a kind of item.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
}
