package com.nexomc.nexo.glyphs

import com.nexomc.nexo.NexoPlugin
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.ShadowColor
import net.kyori.adventure.text.format.TextColor
import org.bukkit.Color
import org.bukkit.NamespacedKey
import org.bukkit.entity.Player

/**
 * An image shown in text: its character(s) in its font. Players type one of its placeholders
 * (e.g. `:smile:`) or its tag `<glyph:id>`, and outgoing text shows the glyph instead.
 */
open class Glyph(
    val id: String,
    val font: Key,
    val texture: Key,
    val ascent: Int,
    val height: Int,
    unicode: String,
    val placeholders: List<String> = listOf(),
    val permission: String? = null,
    val defaultColor: TextColor = NamedTextColor.WHITE,
    val defaultShadow: Shadow? = null,
) {
    val unicodes: List<String> = listOf(unicode)

    /** The shadow a glyph is drawn with when the text does not give one. */
    class Shadow(val color: Color)

    fun hasPermission(player: Player) = permission.isNullOrEmpty() || player.hasPermission(permission)

    /** The glyph as text, in its font, default colour and shadow. */
    open fun component(): Component = Component.text(unicodes.joinToString("")).font(font).color(defaultColor)
        .let { text -> defaultShadow?.let { text.shadowColor(ShadowColor.shadowColor(it.color.asARGB())) } ?: text }

    companion object {
        val REQUIRED_GLYPH: Key = Key.key("nexo", "required/glyph.png")
        const val REQUIRED_CHAR = "\uE000"

        /** Where an item keeps the name a player gave it in an anvil, before glyphs were shown in it. */
        val ORIGINAL_ITEM_RENAME = NamespacedKey("nexo", "original_item_rename")

        fun containsTagOrPlaceholder(text: String) = "<glyph:" in text ||
                NexoPlugin.instance().fontManager.glyphs().any { glyph -> glyph.placeholders.any { it in text } }
    }
}
