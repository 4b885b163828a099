// Stand-in for Bukkit's HumanEntity: a living entity with an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    PlayerInventory getInventory();

    /** Opens the inventory to this player; null when an InventoryOpenEvent cancelled it. */
    org.bukkit.inventory.InventoryView openInventory(org.bukkit.inventory.Inventory inventory);

    /** The view this player has open; their own inventory's when nothing else is. */
    org.bukkit.inventory.InventoryView getOpenInventory();

    void closeInventory();

    boolean isSleeping();

}
