// Stand-in for Bukkit's PrepareAnvilEvent: the anvil's result is about to be shown.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public class PrepareAnvilEvent extends InventoryEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private ItemStack result;

    public PrepareAnvilEvent(AnvilView inventory, ItemStack result) {
        super(inventory);
        this.result = result;
    }

    @Override public AnvilInventory getInventory() { return (AnvilInventory) super.getInventory(); }

    @Override public AnvilView getView() { return (AnvilView) super.getView(); }

    public ItemStack getResult() { return result; }

    public void setResult(ItemStack result) { this.result = result; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
