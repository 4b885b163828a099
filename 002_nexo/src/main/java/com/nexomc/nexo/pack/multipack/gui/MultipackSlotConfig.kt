/*
 * Parses one multipack GUI slot from a configuration section into an immutable slot description.
 * fromSection reads the action first, then the optional base item, and returns null after logging
 * a warning when the action is absent or unparsable, or when some state lacks its own item and
 * there is no base item. Offset, size and the empty-slots flag are read only once validation
 * passes.
 */
package com.nexomc.nexo.pack.multipack.gui

import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.vector2i
import org.bukkit.configuration.ConfigurationSection
import org.joml.Vector2i

data class MultipackSlotConfig(
    val id: String,
    val offset: Vector2i,
    val size: Vector2i,
    val allSlotsExceptFirstEmpty: Boolean,
    val baseItem: MultipackSlotItem?,
    val action: MultipackSlotAction,
) {
    companion object {

        fun fromSection(section: ConfigurationSection): MultipackSlotConfig? {
            val id = section.name
            val actionSection = section.section("action")
            // A missing action section and one that MultipackSlotAction cannot parse give the same
            // warning and a null result.
            if (actionSection == null) {
                Logs.logWarn("Multipack GUI slot <aqua>$id</aqua> has no valid action definition, skipping.")
                return null
            }
            val action = MultipackSlotAction.fromSection(actionSection, id)
            if (action == null) {
                Logs.logWarn("Multipack GUI slot <aqua>$id</aqua> has no valid action definition, skipping.")
                return null
            }
            val baseItemSection = section.section("base_item")
            val baseItem = MultipackSlotItem.fromSection(baseItemSection, "$id/fallback")
            if (!validateItems(id, action, baseItem)) return null
            return MultipackSlotConfig(
                id = id,
                offset = section.vector2i("offset"),
                size = section.vector2i("size", 1),
                allSlotsExceptFirstEmpty = section.getBoolean("all_slots_except_first_empty", false),
                baseItem = baseItem,
                action = action,
            )
        }

        private fun validateItems(id: String, action: MultipackSlotAction, fallback: MultipackSlotItem?): Boolean {
            // The base item covers every state, so a slot fails only when it is null and at least
            // one state has no item. For example, a Toggle with enabledItem set, disabledItem null
            // and no base item is skipped.
            val missing = when (action) {
                is MultipackSlotAction.Toggle -> fallback == null && (action.enabledItem == null || action.disabledItem == null)
                is MultipackSlotAction.Cycling -> fallback == null && action.entries.any { it.item == null }
            }
            if (missing) {
                Logs.logWarn("Multipack GUI slot <aqua>$id</aqua> has no fallback <aqua>item:</aqua> and at least one state is missing its own item; skipping.")
            }
            return !missing
        }
    }
}
