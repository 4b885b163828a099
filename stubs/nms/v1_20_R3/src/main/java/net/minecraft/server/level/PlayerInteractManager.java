// Stand-in for the server's PlayerInteractManager (Mojang: ServerPlayerGameMode): how a player uses items; a() uses one in the air.
package net.minecraft.server.level;

import net.minecraft.world.EnumHand;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;

public class PlayerInteractManager {
    public EnumInteractionResult a(EntityPlayer player, World level, ItemStack stack, EnumHand hand) { return EnumInteractionResult.d; }
}
