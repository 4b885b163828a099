package com.nexomc.nexo.mechanics.furniture

import com.nexomc.nexo.utils.FurnitureHelpers
import org.bukkit.entity.ItemDisplay
import org.bukkit.inventory.ItemStack

/** A placed furniture as the packet layer sees it: its mechanic and the item it shows. */
class FurnitureBaseEntity(baseEntity: ItemDisplay, private val mechanic: FurnitureMechanic) {
    var itemStack: ItemStack = FurnitureHelpers.furnitureItem(baseEntity, mechanic)
        private set

    fun mechanic() = mechanic

    /** Rebuilds the shown item (after a state change) and sends it to the players tracking [baseEntity]. */
    fun refreshItem(baseEntity: ItemDisplay) {
        itemStack = FurnitureHelpers.furnitureItem(baseEntity, mechanic)
        FurnitureFactory.instance()?.packetManager()?.sendFurnitureMetadataPacket(baseEntity, mechanic)
    }
}
