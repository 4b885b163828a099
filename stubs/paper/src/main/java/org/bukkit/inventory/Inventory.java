// Stand-in for Bukkit's Inventory: numbered slots of items.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Location;

public interface Inventory {
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Adds the items where they fit; what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    /** Where the inventory's block is, or null. */
    Location getLocation();

    default InventoryHolder getHolder() { return null; }

    default int getSize() { return getContents().length; }

    default org.bukkit.event.inventory.InventoryType getType() { return org.bukkit.event.inventory.InventoryType.CHEST; }

    /** The online players who have this inventory open. */
    default java.util.List<org.bukkit.entity.HumanEntity> getViewers() {
        java.util.List<org.bukkit.entity.HumanEntity> viewers = new java.util.ArrayList<>();
        for (org.bukkit.entity.Player player : org.bukkit.Bukkit.getOnlinePlayers())
            if (player.getOpenInventory() != null && player.getOpenInventory().getTopInventory() == this) viewers.add(player);
        return viewers;
    }

    default void clear() {
        for (int i = 0; i < getSize(); i++) setItem(i, null);
    }

    /** Empties every slot holding this item. */
    default void remove(ItemStack item) {
        for (int i = 0; i < getSize(); i++) if (item.equals(getItem(i))) setItem(i, null);
    }
}
