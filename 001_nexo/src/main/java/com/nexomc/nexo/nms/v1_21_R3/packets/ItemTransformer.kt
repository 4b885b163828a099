package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.glyphs.Glyph
import com.nexomc.nexo.nms.AbstractTransformer
import com.nexomc.nexo.nms.GlyphHandlers
import com.nexomc.nexo.utils.deserialize
import io.papermc.paper.adventure.PaperAdventure
import net.minecraft.core.component.DataComponentMap
import net.minecraft.core.component.DataComponentPredicate
import net.minecraft.core.component.DataComponents
import net.minecraft.core.component.PatchedDataComponentMap
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.ItemLore
import org.bukkit.entity.Player

/**
 * Rewrites ITEM_NAME, LORE and CUSTOM_NAME components through componentTransformer or the glyph
 * handlers for this player.
 */
class ItemTransformer(player: Player, private val componentTransformer: ComponentTransformer): AbstractTransformer<ItemStack>(player) {

    /**
     * Mutates the given stack in place and returns that same instance.
     */
    override fun transform(input: ItemStack): ItemStack {
        if (!shouldTransform(input)) return input

        input.set(DataComponents.ITEM_NAME, input.get(DataComponents.ITEM_NAME)?.let(componentTransformer::transform))

        input.set(DataComponents.LORE, input.get(DataComponents.LORE)?.let { lore ->
            ItemLore(
                lore.lines().map(componentTransformer::transform),
                lore.styledLines().map(componentTransformer::transform)
            )
        })

        //Transform CUSTOM_NAME independently of ITEM_NAME
        //If the original rename is stored in PublicBukkitValues, transform the custom name of the original item set on the anvil
        //If not, item was named on the anvil, not with Glyphs, so we transform the CUSTOM_NAME as is
        val customName = input.get(DataComponents.CUSTOM_DATA)?.takeIf { it.contains("PublicBukkitValues") }?.copyTag()
            ?.getCompound("PublicBukkitValues")?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.takeIf { it.isNotEmpty() }
            ?.deserialize()
            ?.let { GlyphHandlers.escapeGlyphs(it, player) }
            ?.let { GlyphHandlers.transformGlyphs(it) }
            ?.run(GlyphHandlers::unescapeGlyphs)
            ?.run(PaperAdventure::asVanilla)
            ?: input.get(DataComponents.CUSTOM_NAME)?.let { componentTransformer.transform(it) }
        // The stored original rename wins over the current CUSTOM_NAME. An empty stored string
        // counts as absent and falls back to transforming CUSTOM_NAME.
        input.set(DataComponents.CUSTOM_NAME, customName)

        return input
    }

    /**
     * A non-null originalName takes precedence over the rename stored under PublicBukkitValues.
     * When it is null, the stored value is used, and after that the current CUSTOM_NAME.
     */
    fun transform(input: ItemStack, originalName: String?): ItemStack {
        if (!shouldTransform(input)) return input

        input.set(DataComponents.ITEM_NAME, input.get(DataComponents.ITEM_NAME)?.let(componentTransformer::transform))

        input.set(DataComponents.LORE, input.get(DataComponents.LORE)?.let { lore ->
            ItemLore(
                lore.lines().map(componentTransformer::transform),
                lore.styledLines().map(componentTransformer::transform)
            )
        })

        //Transform CUSTOM_NAME independently of ITEM_NAME
        //If the original rename is known, transform the custom name of the original item set on the anvil
        //If not, item was named on the anvil, not with Glyphs, so we transform the CUSTOM_NAME as is
        val customName = (originalName ?: input.get(DataComponents.CUSTOM_DATA)?.takeIf { it.contains("PublicBukkitValues") }?.copyTag()
            ?.getCompound("PublicBukkitValues")?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.takeIf { it.isNotEmpty() })
            ?.deserialize()
            ?.let { GlyphHandlers.escapeGlyphs(it, player) }
            ?.let { GlyphHandlers.transformGlyphs(it) }
            ?.run(GlyphHandlers::unescapeGlyphs)
            ?.run(PaperAdventure::asVanilla)
            ?: input.get(DataComponents.CUSTOM_NAME)?.let { componentTransformer.transform(it) }
        input.set(DataComponents.CUSTOM_NAME, customName)

        return input
    }

    /**
     * Rebuilds the predicate's patch on an empty map, so only components the predicate names are
     * present. A fresh predicate is built from them rather than editing the original.
     */
    fun transform(predicate: DataComponentPredicate): DataComponentPredicate {
        val components = PatchedDataComponentMap.fromPatch(DataComponentMap.EMPTY, predicate.asPatch())

        // Transforms ITEM_NAME only when the predicate contains it, so no component is added to
        // the match.
        if (components.has(DataComponents.ITEM_NAME))
            components[DataComponents.ITEM_NAME] = components[DataComponents.ITEM_NAME]?.let(componentTransformer::transform)

        // Lore is rewritten only when it has at least one plain or styled line. An empty lore is
        // left as given.
        if (components[DataComponents.LORE]?.let { l -> l.lines().isNotEmpty() || l.styledLines().isNotEmpty() } == true) {
            components[DataComponents.LORE] = components[DataComponents.LORE]?.let { lore ->
                ItemLore(
                    lore.lines().map(componentTransformer::transform),
                    lore.styledLines().map(componentTransformer::transform)
                )
            }
        }

        //Transform CUSTOM_NAME independently of ITEM_NAME
        //If the original rename is stored in PublicBukkitValues, transform the custom name of the original item set on the anvil
        //If not, item was named on the anvil, not with Glyphs, so we transform the CUSTOM_NAME as is
        components[DataComponents.CUSTOM_DATA]?.takeIf { it.contains("PublicBukkitValues") && components.has(DataComponents.CUSTOM_NAME) }?.copyTag()
            ?.getCompound("PublicBukkitValues")?.getString(Glyph.ORIGINAL_ITEM_RENAME.toString())?.takeIf { it.isNotEmpty() }
            ?.let { GlyphHandlers.transformGlyphs(GlyphHandlers.escapeGlyphs(it.deserialize(), player), player.locale()) }
            ?.also { escaped -> components.set(DataComponents.CUSTOM_NAME, PaperAdventure.asVanilla(GlyphHandlers.unescapeGlyphs(escaped))) }
            ?.let { return DataComponentPredicate.allOf(components) }

        if (components.has(DataComponents.CUSTOM_NAME))
            components[DataComponents.CUSTOM_NAME] = components[DataComponents.CUSTOM_NAME]?.let(componentTransformer::transform)
        return DataComponentPredicate.allOf(components)
    }

    /**
     * Empty stacks, and stacks with none of ITEM_NAME, LORE or CUSTOM_NAME, are returned
     * unchanged.
     */
    private fun shouldTransform(stack: ItemStack): Boolean {
        return !stack.isEmpty && (stack.has(DataComponents.ITEM_NAME) || stack.has(DataComponents.LORE) || stack.has(DataComponents.CUSTOM_NAME))
    }
}
