// Stand-in for Bukkit's SmithingInventory: template, base and addition slots, the result and the recipe they match.
package org.bukkit.inventory;

public interface SmithingInventory extends Inventory {
    @Override default org.bukkit.event.inventory.InventoryType getType() { return org.bukkit.event.inventory.InventoryType.SMITHING; }

    ItemStack getInputTemplate();

    ItemStack getInputEquipment();

    ItemStack getInputMineral();

    ItemStack getResult();

    /** The server recipe the inputs match, or null. */
    Recipe getRecipe();
}
