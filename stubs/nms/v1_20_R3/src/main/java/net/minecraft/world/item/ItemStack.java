// Stand-in for the server's ItemStack: a copy of the Bukkit stack it was made from; f is the empty stack, d() its item.
package net.minecraft.world.item;

public record ItemStack(org.bukkit.inventory.ItemStack bukkit) {
    public static final ItemStack f = new ItemStack(null);

    public Item d() { return bukkit != null && bukkit.getType().isBlock() ? new ItemBlock() : new Item(); }
}
