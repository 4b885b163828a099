package com.nexomc.nexo.mechanics.furniture.culling

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.BlockHelpers
import org.bukkit.Location
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sin

/**
 * Hides furniture from players who cannot see it behind blocks, and shows it again once they can.
 * [CullingTask] walks [trackedEntities] (furniture by player) and asks this manager for each one.
 */
class FurnitureCullingManager(
    val enabled: Boolean,
    val forceCulling: Boolean,
    val ignoreWidth: Float,
    val ignoreHeight: Float,
    val cullingDistanceSquared: ClosedFloatingPointRange<Double>,
) {
    var active = true
    var lastCullTime = 0L
    val trackedEntities = ConcurrentHashMap<UUID, ConcurrentHashMap<UUID, TrackedFurniture>>()
    private val verdicts = ConcurrentHashMap<UUID, ConcurrentHashMap<UUID, Verdict>>()

    class TrackedFurniture(val entity: ItemDisplay, val mechanic: FurnitureMechanic) {
        var cullWidth = 0f
        var cullHeight = 0f
    }

    /** Whether the furniture was hidden, from where and when it was decided. */
    class Verdict(val occluded: Boolean, val eye: Location, val target: Location, val time: Long)

    fun ensureVisible(player: Player, tracked: TrackedFurniture) {
        verdicts[player.uniqueId]?.remove(tracked.entity.uniqueId)
        applyVerdict(player, tracked, false)
    }

    /** The furniture's size as seen from any side: its display box, or its barriers turned by [yaw]. */
    fun updateEffectiveDimensions(tracked: TrackedFurniture, yaw: Float) {
        val barriers = tracked.mechanic.hitbox.barriers.map { it.groundRotate(yaw) }
        val radians = Math.toRadians(yaw.toDouble())
        val displayWidth = tracked.mechanic.properties.displayWidth * (abs(cos(radians)) + abs(sin(radians))).toFloat()
        val barrierWidth = if (barriers.isEmpty()) 0f
        else max(barriers.maxOf { it.x } - barriers.minOf { it.x }, barriers.maxOf { it.z } - barriers.minOf { it.z }) + 1f
        val barrierHeight = if (barriers.isEmpty()) 0f else (barriers.maxOf { it.y } - barriers.minOf { it.y } + 1).toFloat()
        tracked.cullWidth = max(displayWidth, barrierWidth)
        tracked.cullHeight = max(tracked.mechanic.properties.displayHeight, barrierHeight)
    }

    fun cachedVerdict(player: Player, tracked: TrackedFurniture): Verdict? = verdicts[player.uniqueId]?.get(tracked.entity.uniqueId)

    /** Whether the player or the furniture moved more than half a block, or the verdict is over a second old. */
    fun viewChanged(verdict: Verdict, eye: Location, target: Location, now: Long): Boolean =
        now - verdict.time > 1_000_000_000L || verdict.eye.distanceSquared(eye) > 0.25 || verdict.target.distanceSquared(target) > 0.25

    fun storeVerdict(player: Player, tracked: TrackedFurniture, occluded: Boolean, eye: Location, target: Location, now: Long) {
        verdicts.getOrPut(player.uniqueId) { ConcurrentHashMap() }[tracked.entity.uniqueId] = Verdict(occluded, eye.clone(), target.clone(), now)
    }

    fun applyVerdict(player: Player, tracked: TrackedFurniture, occluded: Boolean) {
        val seen = player.canSee(tracked.entity)
        if (occluded && seen) player.hideEntity(NexoPlugin.instance(), tracked.entity)
        else if (!occluded && !seen) player.showEntity(NexoPlugin.instance(), tracked.entity)
    }

    /** Whether blocks stand between [eye] and the centre and every corner of a box of [width] and [height] at [target]. */
    fun isOccluded(eye: Location, target: Location, width: Float, height: Float): Boolean {
        val half = width / 2.0
        val points = listOf(target.clone().add(0.0, height / 2.0, 0.0)) +
            listOf(0.0, height.toDouble()).flatMap { y -> listOf(-half, half).flatMap { x -> listOf(-half, half).map { z -> target.clone().add(x, y, z) } } }
        return points.all { blocked(eye, it) }
    }

    /** Whether a block that is not replaceable (air, grass, water...) stands on the line from [from] to [to]. */
    private fun blocked(from: Location, to: Location): Boolean {
        val steps = (from.distance(to) / 0.25).toInt()
        for (step in 1 until steps) {
            val t = step / steps.toDouble()
            val block = from.world.getBlockAt(
                floor(from.x + (to.x - from.x) * t).toInt(),
                floor(from.y + (to.y - from.y) * t).toInt(),
                floor(from.z + (to.z - from.z) * t).toInt(),
            )
            if (!BlockHelpers.isReplaceable(block)) return true
        }
        return false
    }
}
