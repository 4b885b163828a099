package com.nexomc.nexo.utils

import com.nexomc.nexo.nms.GlyphHandlers
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver

object AdventureUtils {
    @JvmField
    val MINI_MESSAGE: MiniMessage = MiniMessage.miniMessage()

    /** The MiniMessage for text that may hold the plugin's own tags: glyph placeholders, `<glyph:id>` and `<shift:N>` become glyphs. */
    @JvmField
    val NEXO_SERIALIZER: MiniMessage = MiniMessage.builder().postProcessor { GlyphHandlers.transformGlyphs(it.compact()) }.build()

    private val LEGACY_CODE = Regex("[&§][0-9a-fk-orx]", RegexOption.IGNORE_CASE)

    fun containsLegacyCodes(text: String): Boolean = LEGACY_CODE.containsMatchIn(text)

    /** `<key>` in a message becomes [value], read as MiniMessage. */
    fun tagResolver(key: String, value: String): TagResolver = Placeholder.parsed(key, value)

    fun tagResolver(key: String, value: Component): TagResolver = Placeholder.component(key, value)

    /** Item text style: white and not italic, where the component doesn't set them itself. */
    fun setDefaultStyle(component: Component): Component =
        component.colorIfAbsent(NamedTextColor.WHITE).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE)
}
