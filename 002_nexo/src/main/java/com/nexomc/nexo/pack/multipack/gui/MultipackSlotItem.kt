package com.nexomc.nexo.pack.multipack.gui

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.items.ItemModelBuilder
import com.nexomc.nexo.items.ItemModelParser
import com.nexomc.nexo.items.ItemParser
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.utils.AdventureUtils
import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.deserialize
import com.nexomc.nexo.utils.plus
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull

import io.papermc.paper.datacomponent.DataComponentTypes

import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component

import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ItemStack

import team.unnamed.creative.metadata.pack.PackFormat

/**
 * Represents a slot icon for a multipack pack's sub-GUI.
 */
sealed class MultipackSlotItem {

    /** Materialize the item in a fresh [ItemStack]. */
    abstract fun buildItemStack(): ItemStack?

    /**
     * Wraps a Nexo item stored in the Nexo item registry, optionally overriding its
     * item name, custom name and lore.
     */
    data class NexoItem(
        val id: String,
        val itemName: Component? = null,
        val customName: Component? = null,
        val lore: List<Component>? = null
    ) : MultipackSlotItem() {

        override fun buildItemStack(): ItemStack? {
            // Clone so the name and lore overrides never change the registered builder; an unknown
            // id yields null rather than a stack.
            val builder = NexoItems.itemFromId(id)?.clone() ?: return null
            itemName?.let { builder.itemName(it) }
            customName?.let { builder.customName(it) }
            lore?.let { builder.lore(it) }
            return builder.build()
        }
    }

    /**
     * Non-Nexo slot built through an [ItemParser]; the Nexo item id tag is stripped
     * from the result.
     */
    data class ItemBuilder(val parser: ItemParser) : MultipackSlotItem() {

        override fun buildItemStack(): ItemStack {
            return parser.buildItem().removeCustomTag(NexoItems.ITEM_ID).build()
        }
    }

    /**
     * An inline `item_model:` spec for a slot. The slot renders [baseMaterial]
     * with the given [model] as its item model.
     */
    data class ItemModelRef(
        val baseMaterial: Material,
        val model: Key
    ) : MultipackSlotItem() {

        override fun buildItemStack(): ItemStack {
            return ItemStack.of(baseMaterial).apply {
                setData(DataComponentTypes.ITEM_MODEL, model)
            }
        }
    }

    companion object {

        /**
         * Parses a YAML section into a [MultipackSlotItem]. Returns `null` only when
         * the section itself is missing; a section without `nexo_item` or `item_model`
         * is parsed as a plain item.
         */
        fun fromSection(section: ConfigurationSection?, keyContext: String): MultipackSlotItem? {
            if (section == null) return null

            // Checked first, so nexo_item wins when a section also has item_model.
            section.stringOrNull("nexo_item")?.let { nexoId ->
                return NexoItem(
                    id = nexoId,
                    itemName = section.stringOrNull("itemname")?.deserialize(),
                    customName = section.stringOrNull("customname")?.deserialize(),
                    lore = section.getStringList("lore")
                        .takeIf { it.isNotEmpty() }
                        ?.map { AdventureUtils.setDefaultStyle(it.deserialize()) }
                )
            }

            section.section("item_model")?.let { modelSection ->
                // The inline model is registered under a key derived from the slot context
                val tempKey = KeyUtils.parseKey("nexo:multipack_menu/$keyContext", true)
                // The model is built against the pack format the running server reports.
                val item = ItemModelBuilder(tempKey, modelSection, PackFormat.format(NMSHandlers.handler().resourcepackFormat()))
                // Every call appends a new entry, so parsing the same section again adds it again.
                ItemModelParser.extraItems.add(item)
                return ItemModelRef(Material.PAPER, item.key)
            }

            // Plain slots set inject_id to false, and buildItemStack also strips the Nexo id tag,
            // so the icon never counts as a Nexo item.
            return ItemBuilder(ItemParser(section.plus("inject_id", false)))
        }

        /**
         * Builds a paper stack carrying the data of [baseItem], if any, with the
         * `nexo:empty` item model so the client renders nothing on the slot.
         */
        fun emptyPlaceholder(baseItem: ItemStack?): ItemStack {
            val placeholder = ItemStack.of(Material.PAPER)
            baseItem?.let { placeholder.copyDataFrom(it) { true } }
            // Set after the copy so it replaces any item model taken from baseItem; the predicate
            // copies every other component.
            placeholder.setData(DataComponentTypes.ITEM_MODEL, Key.key("nexo", "empty"))
            return placeholder
        }
    }
}
