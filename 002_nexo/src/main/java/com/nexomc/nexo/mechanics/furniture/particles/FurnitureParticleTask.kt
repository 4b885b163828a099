/*
 * Emits furniture particles on a timer by keeping its own tick count and asking the manager's
 * emitters which are due on that tick. On Folia, each due furniture is emitted on its entity's
 * scheduler; otherwise one task emits them all. Emitting resolves the furniture's current state to
 * the mechanic whose particles apply. It then sends each due particle to the players tracking the
 * entity who are within that particle's range. An emitter whose entity is invalid, or whose
 * emission throws, is removed from the manager's map.
 */
package com.nexomc.nexo.mechanics.furniture.particles

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.mechanics.furniture.particles.FurnitureParticleManager.TrackedFurniture
import com.nexomc.nexo.mechanics.furniture.states.FurnitureStates
import com.nexomc.nexo.mechanics.furniture.states.MechanicState
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.VersionUtil
import com.nexomc.nexo.utils.getTranslatedLocation
import com.nexomc.nexo.utils.logs.Logs
import it.unimi.dsi.fastutil.objects.ObjectArrayList
import org.bukkit.Location

class FurnitureParticleTask(private val manager: FurnitureParticleManager) : Runnable {

    /**
     * Counts runs of this task rather than server ticks, and is passed to both emitter and
     * particle due checks.
     */
    private var tick = 0L

    override fun run() {
        if (!NexoPlugin.instance().isEnabled) return
        // Post-increment, so the first run checks due-ness against tick 0.
        val tick = tick++
        val due = manager.emitters.values.filter { it.isDue(tick) }
            .ifEmpty { return }
        // Folia has no single main thread, so each entity's emission runs on the scheduler that
        // owns that entity.
        if (VersionUtil.isFoliaServer) due.forEach {
            SchedulerUtils.foliaScheduler.runAtEntity(it.entity) { _ -> safeEmit(it, tick) }
        }
        else SchedulerUtils.runTask { due.forEach { safeEmit(it, tick) } }
    }

    private fun safeEmit(tracked: TrackedFurniture, tick: Long) {
        try {
            emit(tracked, tick)
        } catch (e: Throwable) {
            // The two-argument remove drops the entry only while the UUID still maps to this same
            // instance, so a newer emitter for the furniture is kept.
            manager.emitters.remove(tracked.uuid, tracked)
            Logs.logError("Furniture at ${tracked.entity.location.toVector()} failed to emit its particles and stops emitting until reloaded")
            e.printStackTrace()
        }
    }

    private fun emit(tracked: TrackedFurniture, tick: Long) {
        val baseEntity = tracked.entity
        if (!baseEntity.isValid) {
            manager.emitters.remove(tracked.uuid, tracked)
            return
        }
        val placement = manager.placementMechanic(baseEntity) ?: return
        val state = FurnitureStates.currentState(baseEntity, placement)
        val mechanic = (state as? MechanicState)?.mechanic ?: placement
        // The state is found by identity in the placement's states map, and stateId stays null
        // when there is no state or no entry holds that exact object.
        val stateId = state?.let { placement.states?.states?.entries?.firstOrNull { entry -> entry.value === it }?.key }

        val particles = mechanic.particles.filterTo(ObjectArrayList()) { it.isDue(tick, tracked.phase) && it.shouldEmit(baseEntity, mechanic, stateId) }
        if (particles.isEmpty()) return

        val players = baseEntity.trackedBy.ifEmpty { return }
        val baseLocation = baseEntity.getTranslatedLocation()
        val emissions = particles.map { it to it.emissionPoint(baseLocation) }
        // One Location is reused as a buffer that getLocation refills for each player, so no
        // Location is allocated per player.
        val location = Location(baseLocation.world, 0.0, 0.0, 0.0)
        players.forEach {
            it.getLocation(location)
            // A player gets the particle when the squared distance is not greater than the
            // particle's limit, so with a limit of 256, a player exactly 16 blocks away still sees
            // it.
            emissions.forEach { (particle, point) ->
                if (!(location.distanceSquared(point) > particle.distanceSquared)) particle.spawn(it, point)
            }
        }
    }
}
