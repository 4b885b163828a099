// Stand-in for the server's ItemStack: a copy of the Bukkit stack it was made from; f is the empty stack.
package net.minecraft.world.item;

public record ItemStack(org.bukkit.inventory.ItemStack bukkit) {
    public static final ItemStack f = new ItemStack(null);
}
