/*
 * Ties a furniture state to a custom model data value parsed from its section: it sets the value
 * on built items, writes it onto existing stacks and detects stacks that already carry it.
 */
package com.nexomc.nexo.mechanics.furniture.states

import com.nexomc.nexo.items.CustomModelDataValue
import com.nexomc.nexo.items.ItemBuilder
import io.papermc.paper.datacomponent.DataComponentTypes
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ItemStack

class CustomModelDataState(
    section: ConfigurationSection,
    val current: CustomModelDataValue = CustomModelDataValue.parseOrThrow(section),
) : FurnitureState(section) {

    override fun stateItem(builder: ItemBuilder) {
        builder.setCustomModelData(current.toCustomModelData())
    }

    /**
     * True only when the stack's custom model data component equals the parsed value.
     */
    override fun matches(item: ItemStack): Boolean =
        item.getData(DataComponentTypes.CUSTOM_MODEL_DATA) == current.toCustomModelData()

    override fun applyTo(item: ItemStack) {
        item.setData(DataComponentTypes.CUSTOM_MODEL_DATA, current.toCustomModelData())
    }
}
