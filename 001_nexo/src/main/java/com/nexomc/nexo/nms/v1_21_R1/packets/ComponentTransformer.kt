/*
 * Converts a vanilla chat component to Adventure, rebuilds its contents, children and style,
 * applies glyph transforms for the player's locale and converts the result back to vanilla. Plain
 * text may be parsed as MiniMessage, translatable arguments are converted one by one, and
 * show-item hover events have their component values transformed again. unescapeGlyphs is a
 * separate path that only undoes glyph escaping.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import com.nexomc.nexo.nms.AbstractTransformer
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.utils.AdventureUtils
import io.papermc.paper.adventure.AdventureComponent
import io.papermc.paper.adventure.PaperAdventure
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.event.DataComponentValue
import net.kyori.adventure.text.event.HoverEvent
import net.kyori.adventure.text.minimessage.MiniMessage
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.chat.MutableComponent
import net.minecraft.network.chat.contents.PlainTextContents
import net.minecraft.network.chat.contents.TranslatableContents
import org.bukkit.entity.Player
import java.util.Locale
import net.kyori.adventure.text.Component as KyoriComponent

class ComponentTransformer(player: Player) : AbstractTransformer<Component>(player) {

    /**
     * Read once at construction, so this instance keeps using the locale the player had then.
     */
    val locale: Locale = player.locale()

    override fun transform(input: Component): Component {
        // The single-argument form always formats plain text.
        return transform(input, true)
    }

    /**
     * With formatPlainContents false, plain text stays literal, so "<red>hi" is shown as those
     * characters instead of red "hi".
     */
    fun transform(input: Component, formatPlainContents: Boolean): Component {
        val serialized = transformKyori(input, formatPlainContents)
        return PaperAdventure.asVanilla(serialized)
    }

    private fun transformKyori(input: Component, formatPlainContents: Boolean): KyoriComponent {
        if (input.siblings.isNotEmpty()) {
            val siblings = input.siblings.map { transform(it) }

            val mutatedComponent = MutableComponent.create(input.contents).withStyle(input.style)
            siblings.forEach(mutatedComponent::append)
        }

        val contents = input.contents

        // Adventure-backed components are unwrapped, plain and translatable contents are rebuilt,
        // and any other contents go through Paper's general conversion.
        var adventureComponent: KyoriComponent = if (input is AdventureComponent) input.`adventure$component`()
        else if (contents is PlainTextContents) {
            if (formatPlainContents) {
                // When legacy codes are found the text is wrapped unchanged; otherwise MiniMessage
                // tags are parsed, so "<bold>Hi" becomes bold "Hi".
                if (!AdventureUtils.containsLegacyCodes(contents.text())) MiniMessage.miniMessage()
                    .deserialize(contents.text()) else KyoriComponent.text(contents.text())
            } else KyoriComponent.text(contents.text())
        } else if (contents is TranslatableContents) {
            // if contents is a TranslatableContents, we need to transform args too
            val args = contents.args
                .map { arg -> if (arg is AdventureComponent) GlyphHandlers.transformGlyphs(arg.`adventure$component`(), locale) else if (arg is Component) transformKyori(arg, formatPlainContents) else if (arg is KyoriComponent) GlyphHandlers.transformGlyphs(arg, locale) else KyoriComponent.text(arg.toString()) }
            // Key, fallback and style are kept. Each argument is converted by type, and a
            // non-component argument such as the number 5 becomes the text "5".
            KyoriComponent.translatable(
                contents.key,
                contents.fallback,
                PaperAdventure.asAdventure(input.style),
                *args.toTypedArray()
            )
        } else PaperAdventure.asAdventure(input)

        val siblings = input.siblings

        // This list replaces any children the converted component already had, so untransformed
        // copies from the general conversion are not kept beside the transformed ones.
        if (siblings.isNotEmpty()) adventureComponent =
            adventureComponent.children(siblings.map { transformKyori(it, formatPlainContents) })

        // applyFallbackStyle fills in only the style fields the component leaves unset.
        if (!input.style.isEmpty) adventureComponent =
            adventureComponent.applyFallbackStyle(PaperAdventure.asAdventure(input.style))

        // Glyphs are transformed first; hover events of the top component and its direct children
        // are rewritten afterwards.
        return GlyphHandlers.transformGlyphs(adventureComponent, locale).let { component ->
            val childTransformedHover = component.children()
                .map { it.hoverEvent(it.hoverEvent()?.let { e -> transform(e) }) }

            val hoverEvent = component.hoverEvent()?.let { e -> transform(e) }

            val transformed = component.hoverEvent(hoverEvent)
            // With no children the transformed component is returned as is.
            if (childTransformedHover.isNotEmpty()) transformed.children(childTransformedHover) else transformed
        }
    }

    /**
     * Only glyph escaping is undone here; no other transform runs.
     */
    fun unescapeGlyphs(input: Component): Component {
        val component = PaperAdventure.asAdventure(input)
        return PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(component))
    }

    private fun transform(hoverEvent: HoverEvent<*>): HoverEvent<*> {
        // Text and entity hovers are returned unchanged.
        if (hoverEvent.value() !is HoverEvent.ShowItem) return hoverEvent

        val showItem = hoverEvent.value() as HoverEvent.ShowItem
        val hoverComponents = showItem.dataComponents()
        // dataComponents keeps the item key and count and swaps in the rewritten map.
        return HoverEvent.showItem(showItem.dataComponents(transform(hoverComponents)))
    }

    private fun transform(map: Map<Key, DataComponentValue>): Map<Key, DataComponentValue> {
        return map.mapValues {
            val value = it.value
            // Only Paper values holding a vanilla Component are transformed and re-encoded with
            // ComponentSerialization.CODEC; every other value passes through unchanged.
            if (value is PaperAdventure.DataComponentValueImpl<*>) (value.value() as? Component)
                ?.let { component -> PaperAdventure.DataComponentValueImpl(ComponentSerialization.CODEC, transform(component)) }
                ?: value
            else value
        }
    }
}
