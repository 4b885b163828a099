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
}
