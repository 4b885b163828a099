// Stand-in for CraftBukkit's CraftItemStack: a Bukkit item stack with a server item stack behind it.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.item.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItemStack extends ItemStack {
    public net.minecraft.world.item.ItemStack handle;

    private CraftItemStack(ItemStack stack) {
        super(stack.getType(), stack.getAmount());
        handle = asNMSCopy(stack);
    }

    /** A server copy of the stack. */
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack stack) {
        return stack == null || stack.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : new net.minecraft.world.item.ItemStack(new Item(), stack.getAmount(), stack.clone());
    }

    public static CraftItemStack asCraftCopy(ItemStack stack) { return stack instanceof CraftItemStack craft ? craft : new CraftItemStack(stack); }
}
