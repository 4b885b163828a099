/*
 * Holds a furniture's configured states, parsed from a config section into an insertion-ordered
 * map keyed by child section name, together with SpEL conditions and a sneak flag. The active
 * state's id is stored as a string on the base ItemDisplay's persistent data container under
 * STATE_KEY. Each lookup or cycle reads that string back and finds its position in the map.
 * Changes between states go through applyTransition, which writes the new id, unsets the old state
 * and then sets the new one.
 */
package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.clone
import com.nexomc.nexo.utils.mapCapacity
import com.nexomc.nexo.utils.printOnFailure
import com.nexomc.nexo.utils.stringListOrSingle
import com.nexomc.nexo.utils.stringOrNull
import com.nexomc.nexo.utils.toDuration

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap

import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.springframework.expression.spel.standard.SpelExpressionParser
import org.springframework.expression.spel.support.StandardEvaluationContext

/**
 * Map order follows the config order and defines the cycling order.
 */
data class FurnitureStates(
    val conditions: List<String>,
    val states: Map<String, FurnitureState>,
    val onSneak: Boolean = false,
) {

    constructor(section: ConfigurationSection) : this(
        section.stringListOrSingle("condition"),
        buildStates(section),
        section.getBoolean("on_sneak"),
    )

    /**
     * With no conditions any player may cycle; otherwise every expression must pass
     * evaluateConditions.
     */
    fun canCycle(player: Player) = conditions.isEmpty() || evaluateConditions(conditions, player)

    /**
     * Matches only when the player's sneaking flag equals onSneak, so with onSneak false cycling
     * happens only while not sneaking.
     */
    fun cyclesOn(player: Player) = onSneak == player.isSneaking

    /**
     * Takes the first state in map order whose matches accepts the item, then falls back to the ""
     * entry; it returns null only if neither exists.
     */
    fun stateFor(item: ItemStack): FurnitureState? =
        states.values.firstOrNull { it.matches(item) } ?: states[""]

    fun currentState(baseEntity: ItemDisplay): FurnitureState? {
        // A missing key reads as "", which hits the default entry when buildStates stored one
        // under "".
        val currentState = baseEntity.persistentDataContainer.get(STATE_KEY, PersistentDataType.STRING).orEmpty()
        // An unknown id falls back to the first state, and that id is written back so later reads
        // agree; setState is not called here.
        return states[currentState] ?: states.values.firstOrNull()?.also {
            baseEntity.persistentDataContainer.set(STATE_KEY, PersistentDataType.STRING, it.id)
        }
    }

    fun nextState(player: Player, baseEntity: ItemDisplay): FurnitureState? {
        val currentState = baseEntity.persistentDataContainer.get(STATE_KEY, PersistentDataType.STRING).orEmpty()
        // An unknown id gives -1, so the first step lands on index 0. Example: with 3 states and
        // current index 2, indices 0, 1 and 2 are tried, so the current state is tried last.
        var index = states.keys.indexOf(currentState)
        // With zero states the loop never runs and null is returned, so the modulo by zero is
        // never reached.
        repeat(states.size) {
            index = (index + 1) % states.size
            val next = states.values.elementAt(index)
            if (next.canRun(player)) return next
        }
        return null
    }

    companion object {
        private val PARSER = SpelExpressionParser()
        val STATE_KEY = NamespacedKey.fromString("nexo:furniture_state")!!

        private fun buildStates(section: ConfigurationSection): Map<String, FurnitureState> {
            val defaultResetAfter = section.stringOrNull("reset_after")
            val defaultNextAfter = section.stringOrNull("next_after")

            val sorted = section.childSections().mapValues { it.value.clone() }

            // The capacity is never below 16.
            val states = Object2ObjectLinkedOpenHashMap<String, FurnitureState>(mapCapacity(sorted.size).coerceAtLeast(16))
            for ((key, stateSection) in sorted) {
                // Values set on a state win; missing ones inherit the section-level default, which
                // may be null.
                if (!stateSection.contains("reset_after"))
                    stateSection["reset_after"] = defaultResetAfter
                if (!stateSection.contains("next_after"))
                    stateSection["next_after"] = defaultNextAfter

                val state = when (stateSection.stateType()) {
                    FurnitureStateType.ITEM_MODEL -> ItemModelState(stateSection)
                    FurnitureStateType.FURNITURE -> MechanicState(stateSection)
                    FurnitureStateType.CUSTOM_MODEL_DATA -> CustomModelDataState(stateSection)
                    FurnitureStateType.MODELENGINE -> ModelEngineState(stateSection)
                    FurnitureStateType.ANIMATION -> AnimationState(stateSection)
                    FurnitureStateType.MODELENGINE_ANIM -> ModelEngineAnimState(stateSection)
                    FurnitureStateType.DEFAULT -> EmptyState(stateSection)
                }
                states[key] = state
            }

            return states.apply {
                // Falls back to an empty default state stored under the "" key
                val hasDefault = values.firstOrNull() is EmptyState
                if (!hasDefault) this[""] = EmptyState(defaultResetAfter?.toDuration(), defaultNextAfter?.toDuration())
            }
        }

        internal fun evaluateConditions(conditions: List<String>, player: Player): Boolean {
            // The player is the root object, so expressions can use its properties directly or
            // through the #player and #server variables.
            val context = StandardEvaluationContext(player).apply {
                setVariable("player", player)
                setVariable("server", Bukkit.getServer())
            }

            for (condition in conditions) {
                val conditionResult = runCatching {
                    // Because runCatching is inline, this return exits evaluateConditions with
                    // false when the expression yields null.
                    PARSER.parseExpression(condition).getValue(context, Boolean::class.java) ?: return false
                }

                conditionResult.printOnFailure(true)
                // An expression that throws goes to printOnFailure and counts as passed; only a
                // false result stops with false.
                if (conditionResult.isFailure || conditionResult.getOrDefault(false)) continue
                return false
            }

            return true
        }

        /**
         * Unlike the instance method, this reads the states from the mechanic and yields null when
         * none are configured or the map is empty.
         */
        fun currentState(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): FurnitureState? {
            val configStates = mechanic.states?.states ?: return null
            if (configStates.isEmpty()) return null
            val currentState = baseEntity.persistentDataContainer.get(STATE_KEY, PersistentDataType.STRING).orEmpty()
            return configStates[currentState] ?: configStates.values.firstOrNull()?.also {
                baseEntity.persistentDataContainer.set(STATE_KEY, PersistentDataType.STRING, it.id)
            }
        }

        /**
         * Unlike nextState, an id not in the map does nothing instead of starting at index 0.
         * Offsets 1 through size end on the current state itself.
         */
        fun cycleState(player: Player, baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
            val states = mechanic.states ?: return
            if (!states.canCycle(player)) return

            val entries = states.states
            if (entries.isEmpty()) return

            val currentState = baseEntity.persistentDataContainer.get(STATE_KEY, PersistentDataType.STRING).orEmpty()
            val currentIdx = entries.keys.indexOf(currentState)
            if (currentIdx < 0) return

            val currentValue = entries.values.elementAt(currentIdx)
            var nextValue: FurnitureState? = null

            for (offset in 1..entries.size) {
                val nextIdx = (currentIdx + offset) % entries.size
                val next = entries.values.elementAtOrNull(nextIdx) ?: continue
                if (next.canRun(player)) {
                    nextValue = next
                    break
                }
            }

            if (nextValue == null) return
            applyTransition(baseEntity, currentValue, nextValue)
        }

        /**
         * Steps exactly one position and skips canCycle and canRun. Example: 3 states at index 2
         * wrap to index 0.
         */
        internal fun cycleNext(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
            val entries = mechanic.states?.states ?: return
            if (entries.isEmpty()) return

            val currentState = baseEntity.persistentDataContainer.get(STATE_KEY, PersistentDataType.STRING).orEmpty()
            val currentIdx = entries.keys.indexOf(currentState)
            if (currentIdx < 0) return

            val currentValue = entries.values.elementAt(currentIdx)
            val nextValue = entries.values.elementAt((currentIdx + 1) % entries.size)

            applyTransition(baseEntity, currentValue, nextValue)
        }

        /**
         * Does nothing when no id is stored or the id is already "".
         */
        internal fun resetToEmpty(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
            val entries = mechanic.states?.states ?: return
            val currentState = baseEntity.persistentDataContainer.get(STATE_KEY, PersistentDataType.STRING) ?: return
            if (currentState.isEmpty()) return

            val currentValue = entries[currentState] ?: return
            // The target is the "" entry, or else the first state, but only when it is an
            // EmptyState.
            val nextValue = entries[""] ?: entries.values.firstOrNull()?.takeIf { it is EmptyState } ?: return

            applyTransition(baseEntity, currentValue, nextValue)
        }

        private fun applyTransition(
            baseEntity: ItemDisplay,
            from: FurnitureState,
            to: FurnitureState,
        ) {
            // The new id is stored before unsetState and setState run on the entity.
            baseEntity.persistentDataContainer.set(STATE_KEY, PersistentDataType.STRING, to.id)
            from.unsetState(baseEntity)
            to.setState(baseEntity)
        }
    }
}
