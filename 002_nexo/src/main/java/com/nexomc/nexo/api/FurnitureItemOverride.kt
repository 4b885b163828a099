package com.nexomc.nexo.api

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Represents a handler to change which ItemStack is rendered for a furniture per player.
 */
fun interface FurnitureItemOverride {
    fun itemFor(furniture: Furniture): ItemStack?

    class Furniture(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic, val player: Player, val item: ItemStack) {
        // Read from mechanic on each access rather than stored in this class.
        val itemID get() = mechanic.itemID
    }
}
