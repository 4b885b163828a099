// Stand-in for CraftBukkit's CraftItemStack: converts Bukkit item stacks to the server's and back.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {
    private CraftItemStack() {}

    /** A server copy of the stack. */
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack stack) {
        return stack == null || stack.isEmpty() ? net.minecraft.world.item.ItemStack.f : new net.minecraft.world.item.ItemStack(stack.clone());
    }

    /** A Bukkit copy of a server stack. */
    public static ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack stack) { return stack.bukkit() == null ? ItemStack.empty() : stack.bukkit().clone(); }
}
