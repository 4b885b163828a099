/*
 * Base for a furniture entity's configured states, holding id, type, player conditions and
 * optional timed transitions, while subclasses override the set, unset and item hooks. Setting a
 * state runs the subclass hook, then schedules at most one delayed transition, either to the empty
 * state or to the next state. A per-entity stamp kept in the companion ensures that only the
 * latest scheduled transition for an entity takes effect.
 */
package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.items.ItemBuilder
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.furniture.WorldScopedMap
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.above
import com.nexomc.nexo.utils.durationOrNull
import com.nexomc.nexo.utils.inWholeTicks
import com.nexomc.nexo.utils.stringListOrSingle
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

abstract class FurnitureState protected constructor(
    open val id: String,
    open val type: FurnitureStateType,
    val conditions: List<String> = emptyList(),
    val resetAfter: Duration? = null,
    val nextAfter: Duration? = null,
) {
    /**
     * The id is the section's own name.
     */
    constructor(section: ConfigurationSection) : this(
        id = section.name,
        type = section.stateType(),
        conditions = section.stringListOrSingle("conditions"),
        resetAfter = section.durationOrNull("reset_after"),
        nextAfter = section.durationOrNull("next_after"),
    )

    fun setState(baseEntity: ItemDisplay) {
        doSetState(baseEntity)
        scheduleTransition(baseEntity)
    }

    fun unsetState(baseEntity: ItemDisplay) {
        doUnsetState(baseEntity)
    }

    protected open fun doSetState(baseEntity: ItemDisplay) {
        // Refreshes the shown item only for a base entity that has an entry in the packet
        // manager's map; otherwise does nothing.
        IFurniturePacketManager.furnitureBaseMap[baseEntity]?.refreshItem(baseEntity)
    }

    protected open fun doUnsetState(baseEntity: ItemDisplay) {

    }

    open fun stateItem(builder: ItemBuilder) {}
    open fun matches(item: ItemStack): Boolean = false
    open fun applyTo(item: ItemStack) {}

    /**
     * An empty condition list passes without evaluating anything.
     */
    fun canRun(player: Player): Boolean = conditions.isEmpty() || FurnitureStates.evaluateConditions(conditions, player)

    private fun scheduleTransition(baseEntity: ItemDisplay) {
        val resetDelay = resetAfter?.above(Duration.ZERO)
        // A reset delay takes precedence over nextAfter; with neither, nothing is scheduled.
        val delay = resetDelay ?: nextAfter?.above(Duration.ZERO) ?: return
        val reset = resetDelay != null
        val stamp = STAMP_COUNTER.incrementAndGet()
        // Example: two setState calls store stamps 5 then 6; when the first callback fires the map
        // holds 6, so it returns.
        transitionStamps[baseEntity] = stamp
        // Delays shorter than one whole tick still wait one tick.
        SchedulerUtils.runAtEntityLater(baseEntity, delay.inWholeTicks.coerceAtLeast(1L)) {
            // A newer transition scheduled for this entity supersedes this one
            if (transitionStamps[baseEntity] != stamp) return@runAtEntityLater
            if (!baseEntity.isValid) return@runAtEntityLater
            val currentStateId = baseEntity.persistentDataContainer.get(FurnitureStates.STATE_KEY, PersistentDataType.STRING)
            // The timer only acts while this state's id is still the one stored on the entity.
            if (currentStateId != id) return@runAtEntityLater
            val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return@runAtEntityLater
            if (reset) FurnitureStates.resetToEmpty(baseEntity, mechanic) else FurnitureStates.cycleNext(baseEntity, mechanic)
        }
    }

    companion object {
        /**
         * Shared by all states and entities, so each stamp differs from every earlier one.
         */
        private val STAMP_COUNTER = AtomicLong()
        private val transitionStamps = WorldScopedMap<Long>()
    }
}
