package com.nexomc.nexo.api.events.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import org.bukkit.Location
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack

/**
 * Fired when a player interacts with a furniture. Each result lets listeners allow or deny one of
 * the things the interaction may do; DEFAULT leaves it to the furniture.
 */
class NexoFurnitureInteractEvent(
    val mechanic: FurnitureMechanic,
    val baseEntity: ItemDisplay,
    val player: Player,
    val itemInHand: ItemStack,
    val hand: EquipmentSlot,
    val interactionPoint: Location?,
) : Event(), Cancellable {
    var useFurniture = Event.Result.DEFAULT
    var canToggleLight = Event.Result.DEFAULT
    var canSit = Event.Result.DEFAULT
    var canOpenStorage = Event.Result.DEFAULT
    var canRunAction = Event.Result.DEFAULT
    var canCycleState = Event.Result.DEFAULT
    var canRotate = Event.Result.DEFAULT
    private var cancelled = false

    override fun isCancelled() = cancelled

    override fun setCancelled(cancel: Boolean) {
        cancelled = cancel
    }

    override fun getHandlers() = handlerList

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}
