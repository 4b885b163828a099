// Stand-in for Bukkit's InventoryType: the kinds of inventories and of their slots.
package org.bukkit.event.inventory;

public enum InventoryType {
    PLAYER, CRAFTING, WORKBENCH, SMITHING, ANVIL, CHEST, DISPENSER, HOPPER, BREWING;

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE }
}
