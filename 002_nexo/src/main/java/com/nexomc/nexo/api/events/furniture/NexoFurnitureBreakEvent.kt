/*
 * A cancellable Bukkit event that carries the furniture's mechanic, its base display entity and
 * the breaking player. Listeners may cancel it or assign another drop.
 */
package com.nexomc.nexo.api.events.furniture

import com.nexomc.nexo.mechanics.breakable.Drop
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/** Fired before a player breaks a furniture; [drop] is what the furniture leaves behind. */
class NexoFurnitureBreakEvent(
    val mechanic: FurnitureMechanic,
    val baseEntity: ItemDisplay,
    val player: Player,
) : Event(), Cancellable {
    /**
     * Starts as the mechanic's configured breakable drop. Assigning a new Drop here changes only
     * this event and leaves mechanic.breakable as it was.
     */
    var drop: Drop = mechanic.breakable.drop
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
