// Stand-in for Bukkit's PlayerInventory: a player's slots and hands.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    @Override default org.bukkit.event.inventory.InventoryType getType() { return org.bukkit.event.inventory.InventoryType.PLAYER; }

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    ItemStack getItemInMainHand();

    /** The item in the hand or armor slot. */
    ItemStack getItem(EquipmentSlot slot);

    /** The selected hotbar slot, 0 to 8. */
    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    /** Puts the item in a hand; the stand-in's callers set no other slot this way. */
    default void setItem(EquipmentSlot slot, ItemStack item) {
        if (slot == EquipmentSlot.HAND) setItem(getHeldItemSlot(), item);
        else if (slot == EquipmentSlot.OFF_HAND) setItemInOffHand(item);
    }
}
