package com.nexomc.nexo.nms

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.glyphs.Shift
import com.nexomc.nexo.glyphs.ShiftTag
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.TextReplacementConfig
import net.kyori.adventure.translation.GlobalTranslator
import org.bukkit.entity.Player
import java.util.Locale

/**
 * Shows glyphs in outgoing text: a glyph's placeholder or `<glyph:id>` tag becomes the glyph,
 * and `<shift:N>` becomes N pixels of space. A backslash before a placeholder or tag escapes it.
 */
object GlyphHandlers {
    val GLYPH_HANDLER_KEY: Key = Key.key("nexo", "glyph_handler")

    private val shiftReplacement = TextReplacementConfig.builder().match(ShiftTag.PATTERN).replacement { match, _ ->
        Component.text(Shift.of(match.group(1).toInt())).font(ShiftTag.FONT)
    }.build()

    /** Puts the glyphs into [component]; with a [locale], its translatable parts are rendered in it first. */
    fun transformGlyphs(component: Component, locale: Locale? = null): Component {
        val fontManager = NexoPlugin.instance().fontManager
        val glyphs = TextReplacementConfig.builder().match(fontManager.glyphPattern).replacement { match, text ->
            if (match.group(1) != null) text else fontManager.glyphFromMatch(match.group(2))?.component() ?: text
        }.build()
        return (locale?.let { GlobalTranslator.render(component, it) } ?: component).replaceText(glyphs).replaceText(shiftReplacement)
    }

    /** Escapes the placeholders and tags of the glyphs [player] may not use, so they stay as typed. */
    fun escapeGlyphs(component: Component, player: Player): Component {
        val fontManager = NexoPlugin.instance().fontManager
        return component.replaceText(TextReplacementConfig.builder().match(fontManager.glyphPattern).replacement { match, text ->
            val glyph = fontManager.glyphFromMatch(match.group(2))
            if (match.group(1) == null && glyph != null && !glyph.hasPermission(player)) Component.text("\\" + match.group(2)) else text
        }.build())
    }

    /** Drops the backslash before escaped glyph placeholders and tags. */
    fun unescapeGlyphs(component: Component): Component {
        val fontManager = NexoPlugin.instance().fontManager
        return component.replaceText(TextReplacementConfig.builder().match(fontManager.glyphPattern).replacement { match, text ->
            if (match.group(1) != null && fontManager.glyphFromMatch(match.group(2)) != null) Component.text(match.group(2)) else text
        }.build())
    }
}
