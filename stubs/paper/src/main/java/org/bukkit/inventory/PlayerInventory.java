// Stand-in for Bukkit's PlayerInventory: a player's slots and hands.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    ItemStack getItemInMainHand();

    /** The item in the hand or armor slot. */
    ItemStack getItem(EquipmentSlot slot);

    /** The selected hotbar slot, 0 to 8. */
    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
