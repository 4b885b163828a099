/*
 * Builds the multipack menu settings from one configuration section: a row count, a title
 * component and the list of slot configs. A null section yields null rather than a default menu.
 */
package com.nexomc.nexo.pack.multipack.gui

import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.deserialize
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull
import net.kyori.adventure.text.Component
import org.bukkit.configuration.ConfigurationSection

data class MultipackMenuConfig(
    val title: Component,
    val rows: Int,
    val slots: List<MultipackSlotConfig>
) {
    companion object {
        fun fromSection(section: ConfigurationSection?): MultipackMenuConfig? {
            section ?: return null
            // Rows default to 6 and are clamped to 1..6, so a configured 0 becomes 1 and 9 becomes
            // 6.
            val rows = section.getInt("rows", 6).coerceIn(1, 6)
            val titleRaw = section.stringOrNull("title") ?: "<gold>Multipack"
            val title = titleRaw.deserialize()

            // Each child of slots is parsed, and children whose parse returns null are dropped; a
            // missing slots section gives an empty list.
            val slots = section.section("slots")
                ?.childSections()
                ?.values
                ?.mapNotNull { MultipackSlotConfig.fromSection(it) }
                ?: emptyList()

            return MultipackMenuConfig(title, rows, slots)
        }
    }
}
