/*
 * Holds preview-placement settings read from a config key, preview_placement, that may be a plain
 * boolean or a section. global starts from DEFAULT and reads enabled from the section, while from
 * layers item config over the given defaults, and there a section by itself enables the preview.
 * hasPermission passes when no permission is required, or when the player holds the base node or
 * the item-specific one.
 */
package com.nexomc.nexo.mechanics.furniture.preview

import com.nexomc.nexo.utils.section
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player
import kotlin.ranges.coerceIn

data class FurniturePreviewOptions(
    val enabled: Boolean,
    val opacity: Float,
    val requirePermission: Boolean,
) {
    /**
     * For itemID "chair" the item node is nexo.furniture.preview_placement.chair.
     */
    fun hasPermission(player: Player, itemID: String): Boolean =
        !requirePermission
            || player.hasPermission(PERMISSION)
            || player.hasPermission("$PERMISSION.$itemID")

    companion object {
        const val PERMISSION = "nexo.furniture.preview_placement"
        val DEFAULT = FurniturePreviewOptions(enabled = false, opacity = 0.4f, requirePermission = false)

        fun global(parent: ConfigurationSection): FurniturePreviewOptions = parse(parent, DEFAULT, sectionEnables = false)

        fun from(parent: ConfigurationSection, default: FurniturePreviewOptions): FurniturePreviewOptions =
            parse(parent, default, sectionEnables = true)

        // A boolean changes only enabled, a section overrides each field and clamps opacity to
        // 0..1 (1.5 becomes 1.0), and anything else returns options unchanged.
        private fun parse(
            parent: ConfigurationSection,
            options: FurniturePreviewOptions,
            sectionEnables: Boolean,
        ): FurniturePreviewOptions = when (val value = parent["preview_placement"]) {
            is Boolean -> options.copy(enabled = value)
            else -> parent.section("preview_placement")?.let { section ->
                FurniturePreviewOptions(
                    enabled = if (sectionEnables) true else section.getBoolean("enabled", options.enabled),
                    opacity = section.getDouble("opacity", options.opacity.toDouble()).toFloat().coerceIn(0f, 1f),
                    requirePermission = section.getBoolean("require_permission", options.requirePermission),
                )
            } ?: options
        }
    }
}
