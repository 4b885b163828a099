/*
 * Applies the item model from `value` in three ways: on an item being built, as a check against an
 * existing item, and directly on an existing item. Construction throws IllegalArgumentException
 * when no key is read from `value`.
 */
package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.items.ItemBuilder
import com.nexomc.nexo.utils.key
import io.papermc.paper.datacomponent.DataComponentTypes
import net.kyori.adventure.key.Key
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ItemStack

/** Shows the item model in `value`. */
class ItemModelState(
    section: ConfigurationSection,
    val itemModel: Key = section.key("value") ?: throw IllegalArgumentException("Furniture-state ${section.name} has no item model in value"),
) : FurnitureState(section) {

    override fun stateItem(builder: ItemBuilder) {
        builder.setItemModel(itemModel)
    }

    /**
     * Compares the item's ITEM_MODEL data component with itemModel; an item without that component
     * gives null, so it never matches.
     */
    override fun matches(item: ItemStack): Boolean = item.getData(DataComponentTypes.ITEM_MODEL) == itemModel

    override fun applyTo(item: ItemStack) {
        item.setData(DataComponentTypes.ITEM_MODEL, itemModel)
    }
}
