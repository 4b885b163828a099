// Stand-in for Bukkit's AnvilInventory: an anvil's slots.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    /** The item in the first input slot. */
    default ItemStack getFirstItem() { return getItem(0); }
}
