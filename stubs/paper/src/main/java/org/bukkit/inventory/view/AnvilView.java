// Stand-in for Bukkit's AnvilView: a player's view of an anvil, with the levels taking its result costs.
package org.bukkit.inventory.view;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;

public interface AnvilView extends InventoryView {
    @Override AnvilInventory getTopInventory();

    int getRepairCost();

    void setRepairCost(int cost);
}
