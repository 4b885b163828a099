// Stand-in for Bukkit's AnvilInventory: an anvil's slots.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    @Override default org.bukkit.event.inventory.InventoryType getType() { return org.bukkit.event.inventory.InventoryType.ANVIL; }

    /** The item in the first input slot. */
    default ItemStack getFirstItem() { return getItem(0); }

    /** The item in the second input slot, the material. */
    default ItemStack getSecondItem() { return getItem(1); }

    default ItemStack getResult() { return getItem(2); }
}
