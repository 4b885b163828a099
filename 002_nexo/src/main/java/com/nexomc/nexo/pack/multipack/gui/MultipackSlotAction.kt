/*
 * Turns a slot's action section into either a toggle of one target or a cycle through several
 * targets, chosen by the type key. Both kinds can take their item sections from a base_item in the
 * action section's parent, with the action's own item keys passed to copyFrom on a clone of it.
 */
package com.nexomc.nexo.pack.multipack.gui

import com.nexomc.nexo.utils.clone
import com.nexomc.nexo.utils.copyFrom
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.sectionListOrSingle
import com.nexomc.nexo.utils.stringListOrSingle
import com.nexomc.nexo.utils.stringOrNull
import org.bukkit.configuration.ConfigurationSection

sealed class MultipackSlotAction {
    abstract val type: MultipackActionType

    data class CyclingEntry(val templateId: String, val item: MultipackSlotItem? = null)
    data class Cycling(val entries: List<CyclingEntry>) : MultipackSlotAction() {
        override val type = MultipackActionType.CYCLING
        /**
         * Only the template ids, in entry order.
         */
        val targets get() = entries.map { it.templateId }
    }

    data class Toggle(
        val target: String,
        val enabledItem: MultipackSlotItem?,
        val disabledItem: MultipackSlotItem?
    ) : MultipackSlotAction() {
        override val type = MultipackActionType.TOGGLE
    }

    companion object {
        fun fromSection(section: ConfigurationSection, slotCtx: String): MultipackSlotAction? {
            // The type is matched without regard to case, so "toggle" selects TOGGLE; a missing or
            // unmatched type returns null.
            val type = section.stringOrNull("type")
                ?.let { t -> MultipackActionType.entries.find { it.name.equals(t, ignoreCase = true) } }
                ?: return null

            return when (type) {
                MultipackActionType.TOGGLE -> parseToggleEntry(section, slotCtx)
                // A Cycling is built even when no entries parse, so the caller may get an empty
                // cycle.
                MultipackActionType.CYCLING -> Cycling(parseCyclingEntries(section, slotCtx))
            }
        }

        private fun parseToggleEntry(section: ConfigurationSection, slotCtx: String): Toggle? {
            // Without a target the whole toggle is rejected.
            val target = section.stringOrNull("target") ?: return null
            val inherited = section.parent?.section("base_item")
            val enabledRaw = section.section("enabled_item")
                ?.let { inherited?.clone()?.copyFrom(it) ?: it }
            val disabledRaw = section.section("disabled_item")
                ?.let { inherited?.clone()?.copyFrom(it) ?: it }

            // The context string gets a suffix per state, e.g. slot "a" gives "a/enabled", to
            // label each item's parse.
            val enabled = MultipackSlotItem.fromSection(enabledRaw, "$slotCtx/enabled")
            val disabled = MultipackSlotItem.fromSection(disabledRaw, "$slotCtx/disabled")
            return Toggle(target, enabled, disabled)
        }

        private fun parseCyclingEntries(section: ConfigurationSection, slotKeyContext: String): List<CyclingEntry> {
            // A plain string or string list of targets takes priority, and those entries carry no
            // item of their own.
            val simple = section.stringListOrSingle("targets").map { CyclingEntry(it) }
            if (simple.isNotEmpty()) return simple

            // Fall back to targets given as sections with an id and their own item, layered over base_item
            val inherited = section.parent?.section("base_item")
            return section.sectionListOrSingle("targets").mapNotNull { t ->
                val id = t.stringOrNull("id") ?: return@mapNotNull null
                val rawItem = inherited?.clone()?.copyFrom(t) ?: t
                CyclingEntry(id, MultipackSlotItem.fromSection(rawItem, "$slotKeyContext/$id"))
            }
        }
    }
}
