/*
 * Rewrites the display text of an item before it reaches a given player, using that player's
 * locale and a shared ComponentTransformer. The item name and every lore line go through the
 * component transformer. For the custom name, the code first looks for an original rename stored
 * as a string in the item's PublicBukkitValues custom data. If one is found, it is deserialized,
 * its glyphs are escaped, transformed and unescaped for the player, and the result replaces the
 * custom name; otherwise the existing custom name is transformed like the other text. One overload
 * works on exact component predicates instead of stacks.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets.transformers

import com.nexomc.nexo.glyphs.Glyph
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.nms.Transformer
import com.nexomc.nexo.utils.deserialize
import io.papermc.paper.adventure.PaperAdventure
import java.util.Locale
import kotlin.jvm.optionals.getOrNull
import net.minecraft.core.component.DataComponentExactPredicate
import net.minecraft.core.component.DataComponentMap
import net.minecraft.core.component.DataComponents.CUSTOM_DATA
import net.minecraft.core.component.DataComponents.CUSTOM_NAME
import net.minecraft.core.component.DataComponents.ITEM_NAME
import net.minecraft.core.component.DataComponents.LORE
import net.minecraft.core.component.PatchedDataComponentMap
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.ItemLore
import org.bukkit.entity.Player

class ItemTransformer(private val player: Player, private val locale: Locale, private val componentTransformer: ComponentTransformer): Transformer<ItemStack> {
    override fun transform(input: ItemStack): ItemStack {
        // The stack is changed in place and the same instance is returned, so a caller that needs
        // the untouched item must pass a copy.
        if (!shouldTransform(input)) return input

        input.set(ITEM_NAME, input[ITEM_NAME]?.let { componentTransformer.transform(it) })
        // Both the plain lines and the styled lines are mapped, so the two lists of the rebuilt
        // ItemLore stay the same length.
        input.set(LORE, input[LORE]?.let { lore -> ItemLore(lore.lines().map { componentTransformer.transform(it) }, lore.styledLines().map { componentTransformer.transform(it) }) })

        // A stored original rename takes precedence over the transformed custom name
        input[CUSTOM_DATA]?.takeIf { it.contains("PublicBukkitValues") }?.copyTag()
            ?.getCompound("PublicBukkitValues")?.getOrNull()?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.getOrNull()?.takeIf { it.isNotEmpty() }
            ?.deserialize()?.let { PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(GlyphHandlers.transformGlyphs(GlyphHandlers.escapeGlyphs(it, player)))) }
            ?.also { input.set(CUSTOM_NAME, it) }
            ?: input.set(CUSTOM_NAME, input[CUSTOM_NAME]?.let { componentTransformer.transform(it) })

        return input
    }

    /**
     * A non-null originalName wins over the rename stored in custom data; only when it is null
     * does the lookup fall back to PublicBukkitValues. An empty originalName is still
     * deserialized, because the emptiness check applies only to the stored value.
     */
    fun transform(input: ItemStack, originalName: String?): ItemStack {
        if (!shouldTransform(input)) return input

        input.set(ITEM_NAME, input[ITEM_NAME]?.let { componentTransformer.transform(it) })
        input.set(LORE, input[LORE]?.let { lore -> ItemLore(lore.lines().map { componentTransformer.transform(it) }, lore.styledLines().map { componentTransformer.transform(it) }) })

        (originalName
            ?: input[CUSTOM_DATA]?.takeIf { it.contains("PublicBukkitValues") }?.copyTag()
            ?.getCompound("PublicBukkitValues")?.getOrNull()?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.getOrNull()?.takeIf { it.isNotEmpty() })
            ?.deserialize()?.let { PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(GlyphHandlers.transformGlyphs(GlyphHandlers.escapeGlyphs(it, player)))) }
            ?.also { input.set(CUSTOM_NAME, it) }
            ?: input.set(CUSTOM_NAME, input[CUSTOM_NAME]?.let { componentTransformer.transform(it) })

        return input
    }

    fun transform(predicate: DataComponentExactPredicate): DataComponentExactPredicate {
        // The predicate's patch is applied to an empty map, so hasNonDefault below is true only
        // for components the predicate actually names.
        val map = PatchedDataComponentMap.fromPatch(DataComponentMap.EMPTY, predicate.asPatch())

        if (map.hasNonDefault(ITEM_NAME))
            map[ITEM_NAME] = map[ITEM_NAME]?.let { componentTransformer.transform(it) }

        if (map.hasNonDefault(LORE))
            map[LORE] = map[LORE]?.let { lore -> ItemLore(lore.lines().map { componentTransformer.transform(it) }, lore.styledLines().map { componentTransformer.transform(it) }) }

        val originalRename = map[CUSTOM_DATA]?.takeIf { it.contains("PublicBukkitValues") }?.copyTag()
            ?.getCompound("PublicBukkitValues")?.getOrNull()?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.getOrNull()?.takeIf { it.isNotEmpty() }

        // The stored rename is applied only when the predicate already carries a custom name, so
        // matching never gains a component it did not ask for.
        if (originalRename != null && map[CUSTOM_NAME] != null) {
            val transformed = PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(GlyphHandlers.transformGlyphs(GlyphHandlers.escapeGlyphs(originalRename.deserialize(), player),  locale)))
            // The custom name is replaced, and the transform below does not run over it
            map[CUSTOM_NAME] = transformed
            return DataComponentExactPredicate.allOf(map)
        }

        if (map.hasNonDefault(CUSTOM_NAME))
            map[CUSTOM_NAME] = map[CUSTOM_NAME]?.let { componentTransformer.transform(it) }

        return DataComponentExactPredicate.allOf(map)
    }

    /**
     * Returns false for empty stacks and for stacks that set none of the item name, lore or custom
     * name, so untouched items skip all component work.
     */
    private fun shouldTransform(item: ItemStack): Boolean {
        if (item.isEmpty) return false
        return item.hasNonDefault(ITEM_NAME)
                || item.hasNonDefault(LORE)
                || item.hasNonDefault(CUSTOM_NAME)
    }
}
