/*
 * Rewrites the visible text of item stacks and exact item-match predicates for one player by
 * running the item name, lore and custom name through the ComponentTransformer. When the item's
 * PublicBukkitValues custom data holds a non-empty ORIGINAL_ITEM_RENAME string, that string
 * becomes the custom name instead: it is deserialized, glyph-escaped for the player,
 * glyph-transformed, unescaped and converted to a vanilla component. If no such string yields a
 * result, the existing custom name is transformed instead. Stacks are changed through set calls on
 * the given instance and returned, while predicates are rebuilt from an editable component map.
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.glyphs.Glyph
import com.nexomc.nexo.nms.AbstractTransformer
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.utils.deserialize
import io.papermc.paper.adventure.PaperAdventure
import kotlin.jvm.optionals.getOrNull
import net.minecraft.core.component.DataComponentExactPredicate
import net.minecraft.core.component.DataComponentMap
import net.minecraft.core.component.DataComponents
import net.minecraft.core.component.PatchedDataComponentMap
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.ItemLore
import org.bukkit.entity.Player

/**
 * The player handed to AbstractTransformer is the one whose glyph escaping, and for predicates
 * whose locale, shapes the rename.
 */
class ItemTransformer(
    player: Player,
    private val componentTransformer: ComponentTransformer
) : AbstractTransformer<ItemStack>(player) {

    override fun transform(input: ItemStack): ItemStack {
        if (!shouldTransform(input)) return input

        input.set(DataComponents.ITEM_NAME, input.get(DataComponents.ITEM_NAME)?.let { componentTransformer.transform(it) })
        input.get(DataComponents.LORE)?.let { loreComponent ->
            val loreLines = loreComponent.lines().map(componentTransformer::transform)
            // Plain and styled lore lists are mapped separately and in order, so the new ItemLore
            // keeps both lists the same length they had.
            val styledLoreLines = loreComponent.styledLines().map(componentTransformer::transform)
            input.set(DataComponents.LORE, ItemLore(loreLines, styledLoreLines))
        } ?: input.set(DataComponents.LORE, null)

        var itemRename: Component? = null
        // Only custom data that contains the PublicBukkitValues key is read for a stored rename.
        val customData = input.get(DataComponents.CUSTOM_DATA)?.takeIf { it.contains("PublicBukkitValues") }
        // Try to use the original ItemRename glyph of the item, if it exists
        customData?.copyTag()?.getCompound("PublicBukkitValues")?.getOrNull()?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())
            ?.getOrNull()?.takeIf { it.isNotEmpty() }?.let { customName ->
                itemRename = deserialize(customName)?.let {
                    // A null at any step leaves itemRename null, so the custom-name fallback below
                    // runs.
                    GlyphHandlers.transformGlyphs(GlyphHandlers.escapeGlyphs(it, player))
                }?.let(GlyphHandlers::unescapeGlyphs)?.let(PaperAdventure::asVanilla)
            }
        // Otherwise, use the custom name on the item
        if (itemRename == null) itemRename = input.get(DataComponents.CUSTOM_NAME)?.let(componentTransformer::transform)
        // If there was neither a stored rename nor a custom name, the value set here is null.
        input.set(DataComponents.CUSTOM_NAME, itemRename)

        return input
    }

    /**
     * A non-null originalName is used before any stored rename. The empty-string filter applies
     * only to the stored value, so an empty originalName still reaches deserialize.
     */
    fun transform(input: ItemStack, originalName: String?): ItemStack {
        if (!shouldTransform(input)) return input

        input.set(DataComponents.ITEM_NAME, input.get(DataComponents.ITEM_NAME)?.let { componentTransformer.transform(it) })
        input.get(DataComponents.LORE)?.let { loreComponent ->
            val loreLines = loreComponent.lines().map(componentTransformer::transform)
            val styledLoreLines = loreComponent.styledLines().map(componentTransformer::transform)
            input.set(DataComponents.LORE, ItemLore(loreLines, styledLoreLines))
        } ?: input.set(DataComponents.LORE, null)

        val originalRename = originalName ?: input.get(DataComponents.CUSTOM_DATA)?.takeIf { it.contains("PublicBukkitValues") }
            ?.copyTag()?.getCompound("PublicBukkitValues")?.getOrNull()?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())
            ?.getOrNull()?.takeIf { it.isNotEmpty() }
        // The rename passes through the same escape, transform, unescape and asVanilla chain as in
        // the single-argument transform.
        var itemRename = originalRename?.let { customName ->
            deserialize(customName)?.let {
                GlyphHandlers.transformGlyphs(GlyphHandlers.escapeGlyphs(it, player))
            }?.let(GlyphHandlers::unescapeGlyphs)?.let(PaperAdventure::asVanilla)
        }
        if (itemRename == null) itemRename = input.get(DataComponents.CUSTOM_NAME)?.let(componentTransformer::transform)
        input.set(DataComponents.CUSTOM_NAME, itemRename)

        return input
    }

    /**
     * Applying the predicate's patch to an empty map gives a mutable map holding exactly the
     * predicate's components, which allOf then turns back into a predicate.
     */
    fun transform(predicate: DataComponentExactPredicate): DataComponentExactPredicate {
        val map = PatchedDataComponentMap.fromPatch(DataComponentMap.EMPTY, predicate.asPatch())

        // Item Name transforming
        if (map.has(DataComponents.ITEM_NAME)) {
            map.set(DataComponents.ITEM_NAME, map.get(DataComponents.ITEM_NAME)?.let(componentTransformer::transform))
        }

        // Item Lore transforming
        map.get(DataComponents.LORE)?.takeIf { it.lines().isNotEmpty() || it.styledLines().isNotEmpty() }?.let { loreComponent ->
            val loreLines = loreComponent.lines().map(componentTransformer::transform)
            val styledLoreLines = loreComponent.styledLines().map(componentTransformer::transform)
            // Lore with no plain and no styled lines is skipped, so empty lore stays in the
            // predicate as it was.
            map.set(DataComponents.LORE, ItemLore(loreLines, styledLoreLines))
        }

        // Item Rename glyph details
        val itemNameSection = map.get(DataComponents.CUSTOM_DATA)?.takeIf { it.contains("PublicBukkitValues") }
            ?.copyTag()?.getCompound("PublicBukkitValues")?.getOrNull()
        // If Original ItemRename glyph exists, use that for an existing custom name
        if (itemNameSection != null && map.has(DataComponents.CUSTOM_NAME)) {
            val renameSection = itemNameSection.getString(Glyph.ORIGINAL_ITEM_RENAME.toString()).getOrNull()
            if (!renameSection.isNullOrEmpty()) {
                // This path passes the player's locale to transformGlyphs, which the stack
                // transforms do not.
                val itemRename = GlyphHandlers.transformGlyphs(
                    GlyphHandlers.escapeGlyphs(deserialize(renameSection), player),
                    player.locale()
                ).let(GlyphHandlers::unescapeGlyphs).let(PaperAdventure::asVanilla)
                // The transformer below never runs over the rename.
                map.set(DataComponents.CUSTOM_NAME, itemRename)
                // Returning here keeps the custom-name transform below from running over the
                // stored rename.
                return DataComponentExactPredicate.allOf(map)
            }
        }

        // This is reached when there is no stored rename, when the stored rename is empty, or when
        // there is no custom name at all.
        if (map.has(DataComponents.CUSTOM_NAME)) {
            map.set(DataComponents.CUSTOM_NAME, map.get(DataComponents.CUSTOM_NAME)?.let(componentTransformer::transform))
        }

        return DataComponentExactPredicate.allOf(map)
    }

    // Transform only non-empty items that have item name, custom name or lore
    private fun shouldTransform(stack: ItemStack) =
        !stack.isEmpty && (stack.has(DataComponents.ITEM_NAME) || stack.has(DataComponents.LORE) || stack.has(DataComponents.CUSTOM_NAME))
}
