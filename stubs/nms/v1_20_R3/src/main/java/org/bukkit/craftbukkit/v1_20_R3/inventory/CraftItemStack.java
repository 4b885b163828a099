// Stand-in for CraftBukkit's CraftItemStack: converts Bukkit item stacks to the server's.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {
    private CraftItemStack() {}

    /** A server copy of the stack. */
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack stack) {
        return stack == null || stack.isEmpty() ? net.minecraft.world.item.ItemStack.f : new net.minecraft.world.item.ItemStack(stack.clone());
    }
}
