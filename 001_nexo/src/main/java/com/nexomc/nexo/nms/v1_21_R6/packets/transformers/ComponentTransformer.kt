/*
 * Turns vanilla chat components into Adventure components, rewrites glyphs for one locale through
 * GlyphHandlers, and converts the result back to vanilla. transformKyori walks the tree
 * recursively through siblings and translatable arguments, and it may parse plain text as
 * MiniMessage. Show-item hover events are rewritten as well: any data component holding a vanilla
 * Component goes through transform again. unescapeGlyphs is a separate round trip that only calls
 * GlyphHandlers.unescapeGlyphs.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets.transformers

import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.nms.Transformer
import com.nexomc.nexo.utils.AdventureUtils
import io.papermc.paper.adventure.AdventureComponent
import io.papermc.paper.adventure.PaperAdventure.DataComponentValueImpl
import io.papermc.paper.adventure.PaperAdventure.asAdventure
import io.papermc.paper.adventure.PaperAdventure.asVanilla
import java.util.Locale
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.event.DataComponentValue
import net.kyori.adventure.text.event.HoverEvent
import net.kyori.adventure.text.minimessage.MiniMessage
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.chat.MutableComponent
import net.minecraft.network.chat.contents.PlainTextContents
import net.minecraft.network.chat.contents.TranslatableContents

class ComponentTransformer(private val locale: Locale): Transformer<Component> {
    /**
     * The default path formats plain text, so literal text may be parsed as MiniMessage.
     */
    override fun transform(input: Component): Component {
        return transform(input, true)
    }

    /**
     * Passing false keeps plain text literal, so "<red>hi" stays "<red>hi" rather than becoming
     * red "hi".
     */
    fun transform(input: Component, formatPlainContents: Boolean): Component {
        return asVanilla(transformKyori(input, formatPlainContents))
    }

    private fun transformKyori(input: Component, formatPlainContents: Boolean): net.kyori.adventure.text.Component {
        if (input.siblings.isNotEmpty()) MutableComponent.create(input.contents).withStyle(input.style).apply {
            val transformedSiblings = input.siblings.map { transform(it) }
            transformedSiblings.forEach { this.append(it) }
        }

        val contents = input.contents
        // The branch order matters because an AdventureComponent is checked first, so its wrapped
        // Adventure component is used as it is. Contents that are neither plain nor translatable
        // fall back to a direct conversion.
        var kyoriComponent: net.kyori.adventure.text.Component = when {
            input is AdventureComponent -> input.`adventure$component`()
            contents is PlainTextContents -> {
                if (formatPlainContents) {
                    // Text for which containsLegacyCodes is true is kept literal. Other text is
                    // parsed as MiniMessage.
                    if (!AdventureUtils.containsLegacyCodes(contents.text())) MiniMessage.miniMessage().deserialize(contents.text())
                    else net.kyori.adventure.text.Component.text(contents.text())
                } else net.kyori.adventure.text.Component.text(contents.text())
            }
            contents is TranslatableContents -> {
                // Vanilla arguments recurse with the same flag. Adventure arguments only get glyph
                // rewriting, and any other value becomes text by toString, so 5 becomes "5".
                val arguments = contents.args.map {
                    when (it) {
                        is AdventureComponent -> GlyphHandlers.transformGlyphs(it.`adventure$component`(), locale)
                        is Component -> transformKyori(it, formatPlainContents)
                        is net.kyori.adventure.text.Component -> GlyphHandlers.transformGlyphs(it, locale)
                        else -> net.kyori.adventure.text.Component.text(it.toString())
                    }
                }.toTypedArray()
                // Rebuilds the translation from its key, fallback and converted style, leaving the
                // client to resolve it.
                net.kyori.adventure.text.Component.translatable(
                    contents.key,
                    contents.fallback,
                    asAdventure(input.style),
                    *arguments
                )
            }
            else -> asAdventure(input)
        }

        // Recursively converted siblings replace the whole child list.
        if (input.siblings.isNotEmpty()) kyoriComponent = kyoriComponent.children(input.siblings.map { transformKyori(it, formatPlainContents) })
        // applyFallbackStyle only fills style fields the component leaves unset.
        if (!input.style.isEmpty) kyoriComponent = kyoriComponent.applyFallbackStyle(asAdventure(input.style))

        // Runs on the assembled component, after its children are attached.
        kyoriComponent = GlyphHandlers.transformGlyphs(kyoriComponent, locale)

        // Apply the same transformations to children
        val transformedChildren = kyoriComponent.children().map { child ->
            child.hoverEvent(child.hoverEvent()?.let { transform(it) })
        }

        // Apply the same transformations to the main kyoriComponent
        kyoriComponent = kyoriComponent.hoverEvent(kyoriComponent.hoverEvent()?.let { transform(it) })

        // Apply the transformed children back to the main kyoriComponent
        if (transformedChildren.isNotEmpty()) {
            kyoriComponent = kyoriComponent.children(transformedChildren)
        }

        return kyoriComponent
    }

    /**
     * Skips MiniMessage parsing, translatable rebuilding and hover handling.
     */
    fun unescapeGlyphs(input: Component): Component {
        var kyoriComponent: net.kyori.adventure.text.Component = asAdventure(input)
        kyoriComponent = GlyphHandlers.unescapeGlyphs(kyoriComponent)
        return asVanilla(kyoriComponent)
    }

    private fun transform(hoverEvent: HoverEvent<*>): HoverEvent<*> {
        // Only show-item hover events change; every other hover event is returned unchanged.
        val item = hoverEvent.value() as? HoverEvent.ShowItem ?: return hoverEvent
        val newItem = item.dataComponents(transform(item.dataComponents()))
        return HoverEvent.showItem(newItem)
    }

    /**
     * Keys are kept. Only values wrapping a vanilla Component are transformed and rewrapped with
     * ComponentSerialization.CODEC, and all other values pass through untouched.
     */
    private fun transform(input: Map<Key, DataComponentValue>): Map<Key, DataComponentValue> {
        return input.mapValues { (_, value) ->
            if (value is DataComponentValueImpl<*> && value.value() is Component) {
                val transformed = transform(value.value() as Component)
                DataComponentValueImpl(ComponentSerialization.CODEC, transformed)
            } else value
        }
    }
}
