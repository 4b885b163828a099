package com.nexomc.nexo.mechanics.furniture.listeners

import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent
import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.events.NexoItemsLoadedEvent
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.culling.FurnitureCullingManager
import com.nexomc.nexo.mechanics.furniture.seats.FurnitureSeat
import com.nexomc.nexo.utils.SchedulerUtils
import io.papermc.paper.event.player.PlayerTrackEntityEvent
import io.papermc.paper.event.player.PlayerUntrackEntityEvent
import org.bukkit.entity.Entity
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends a furniture's barrier, hitbox-entity and light packets to each player who starts tracking its
 * display and tracks it for culling; removes its hitbox entities from a player who stops tracking it,
 * and all its packets when the display leaves the world.
 */
class FurniturePacketListener(private val culling: FurnitureCullingManager) : Listener {

    private val packetManager get() = FurnitureFactory.instance()?.packetManager()

    /** The placement variant of the furniture [entity] shows; seats and beds are not furniture displays. */
    private fun mechanic(entity: Entity): FurnitureMechanic? {
        val display = entity as? ItemDisplay ?: return null
        if (FurnitureSeat.isSeat(display) || FurnitureBed.isBed(display)) return null
        return NexoFurniture.furnitureMechanic(display)?.placementMechanic(display)
    }

    fun send(baseEntity: ItemDisplay, player: Player) {
        if (!baseEntity.isValid) return
        val mechanic = mechanic(baseEntity) ?: return
        // Barriers before lights: lights skip the blocks the furniture's barriers stand on.
        packetManager?.apply {
            sendHitboxEntityPacket(baseEntity, mechanic, player)
            sendBarrierHitboxPacket(baseEntity, mechanic, player)
            sendLightMechanicPacket(baseEntity, mechanic, player)
        }
        culling.trackedEntities.getOrPut(player.uniqueId) { ConcurrentHashMap() }[baseEntity.uniqueId] =
            FurnitureCullingManager.TrackedFurniture(baseEntity, mechanic)
    }

    @EventHandler
    fun PlayerTrackEntityEvent.onTrack() {
        val display = entity as? ItemDisplay ?: return
        // As for particles, the display is looked at 3 ticks later, once its data is set and the player tracks it.
        SchedulerUtils.runAtEntityLater(display, 3L) { if (player in display.trackedBy) send(display, player) }
    }

    @EventHandler
    fun PlayerUntrackEntityEvent.onUntrack() {
        val display = entity as? ItemDisplay ?: return
        mechanic(display)?.let { packetManager?.removeHitboxEntityPacket(display, it, player) }
        culling.trackedEntities[player.uniqueId]?.remove(display.uniqueId)
    }

    @EventHandler
    fun NexoItemsLoadedEvent.onItemsLoaded() {
        // After a reload the furniture already in the world is sent again, from its new mechanic, and tracked anew.
        SchedulerUtils.runAtWorldEntities<ItemDisplay> { display -> display.trackedBy.forEach { send(display, it) } }
    }

    @EventHandler
    fun EntityRemoveFromWorldEvent.onRemove() {
        val display = entity as? ItemDisplay ?: return
        val mechanic = mechanic(display) ?: return
        packetManager?.apply {
            removeHitboxEntityPacket(display, mechanic)
            removeBarrierHitboxPacket(display, mechanic)
            removeLightMechanicPacket(display, mechanic)
        }
        culling.trackedEntities.values.forEach { it.remove(display.uniqueId) }
    }

    @EventHandler
    fun PlayerQuitEvent.onQuit() {
        culling.trackedEntities.remove(player.uniqueId)
    }
}
