// Stand-in for Bukkit's EquipmentSlot: where an entity holds or wears an item.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE }
