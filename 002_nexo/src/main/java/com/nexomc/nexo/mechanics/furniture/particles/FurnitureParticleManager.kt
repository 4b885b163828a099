/*
 * Keeps a concurrent map from entity UUID to tracked furniture base displays whose mechanic has
 * particles, for FurnitureParticleTask to read. startTask runs that task on an async timer
 * registered under the mechanic ID, while the event handlers update the map from other threads.
 * Displays are added a few ticks after they enter a world and removed when they leave or their
 * world unloads. When items reload, the map is cleared and every loaded world is rescanned.
 */
package com.nexomc.nexo.mechanics.furniture.particles

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent
import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent
import com.nexomc.nexo.api.events.NexoItemsLoadedEvent
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.VersionUtil
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.ItemDisplay
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.world.WorldUnloadEvent
import org.bukkit.persistence.PersistentDataType
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class FurnitureParticleManager : Listener {

    val emitters = ConcurrentHashMap<UUID, TrackedFurniture>()

    fun startTask(mechanicID: String) {
        // Only this manager is passed to the task, so the task sees the furniture to draw only
        // through emitters.
        MechanicsManager.registerTask(
            mechanicID,
            SchedulerUtils.runTaskAsyncTimer(20, 1, FurnitureParticleTask(this)::run)
        )
    }

    fun placementMechanic(baseEntity: ItemDisplay): FurnitureMechanic? {
        val itemID = baseEntity.persistentDataContainer.get(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING) ?: return null
        // Uses the first registered FurnitureFactory; with none registered, no entity can be
        // tracked.
        val factory = MechanicsManager.FACTORIES_BY_MECHANIC_ID.values.firstNotNullOfOrNull { it as? FurnitureFactory } ?: return null
        return factory.getMechanic(itemID)?.placementMechanic(baseEntity)
    }

    fun track(baseEntity: ItemDisplay) {
        if (!baseEntity.isValid) return
        // Displays without a furniture key, a known mechanic or particles are skipped, and
        // tracking the same UUID again replaces its entry.
        val mechanic = placementMechanic(baseEntity)?.takeIf { it.hasParticles } ?: return
        emitters[baseEntity.uniqueId] = TrackedFurniture(baseEntity, mechanic)
    }

    @EventHandler
    fun onLoad(event: EntityAddToWorldEvent) {
        val entity = event.entity as? ItemDisplay ?: return
        // The delayed call runs on the entity's own scheduler, and track rechecks isValid because
        // the display may be gone by then.
        SchedulerUtils.runAtEntityLater(entity, 3L) { track(entity) }
    }

    @EventHandler
    fun onUnload(event: EntityRemoveFromWorldEvent) {
        emitters.remove(event.entity.uniqueId)
    }

    @EventHandler
    fun onWorldUnload(event: WorldUnloadEvent) {
        emitters.values.removeIf { it.worldUid == event.world.uid }
    }

    @EventHandler
    fun onItemsLoaded(event: NexoItemsLoadedEvent) {
        // Clearing first drops entries whose pollTicks came from mechanics as they were before the
        // reload.
        emitters.clear()
        for (world in Bukkit.getWorlds()) {
            if (VersionUtil.isFoliaServer) {
                for (chunk in world.loadedChunks) {
                    // On Folia, a chunk's entities are read from a task scheduled at that chunk's
                    // corner, and each display is then tracked on its own entity scheduler.
                    SchedulerUtils.foliaScheduler.runAtLocation(Location(world, chunk.x * 16.0, 100.0, chunk.z * 16.0)) {
                        for (entity in chunk.entities) {
                            (entity as? ItemDisplay)?.let { display -> SchedulerUtils.foliaScheduler.runAtEntity(display) { track(display) } }
                        }
                    }
                }
            } else {
                for (display in world.getEntitiesByClass(ItemDisplay::class.java)) track(display)
            }
        }
    }

    class TrackedFurniture(
        val entity: ItemDisplay,
        mechanic: FurnitureMechanic,
    ) {
        val uuid: UUID = entity.uniqueId
        val worldUid: UUID = entity.world.uid
        // Offsets the polling tick per entity so emitters don't all fire on the same tick
        val phase = uuid.leastSignificantBits and 0xFFFF
        // Poll at the greatest common divisor of all particle intervals
        val pollTicks: Long = mechanic.particleIntervals.fold(0L) { acc, it -> gcd(acc, it.toLong()) }
            .coerceAtLeast(1L)

        /**
         * With pollTicks 2 and phase 1, this is due on odd ticks. The phase lies between 0 and
         * 65535.
         */
        fun isDue(tick: Long) = (tick + phase) % pollTicks == 0L
    }
}

/**
 * Euclid's algorithm; gcd(0, x) is x, so the fold above can start at 0.
 */
private tailrec fun gcd(a: Long, b: Long): Long = if (b == 0L) a else gcd(b, a % b)
