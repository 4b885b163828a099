/*
 * Exposes an item's base dye colour through Colorable. The getter returns the DyeColor passed in
 * at construction, while the setter writes the stack's BASE_COLOR data, or clears it when given
 * null.
 */
package com.nexomc.nexo.nms.v1_21_R6

import com.nexomc.nexo.utils.Colorable
import io.papermc.paper.datacomponent.DataComponentTypes
import org.bukkit.Color
import org.bukkit.DyeColor
import org.bukkit.inventory.ItemStack

class BaseColorColorable(private val baseColor: DyeColor, private val itemStack: ItemStack) : Colorable {
    override var color: Color?
        get() = baseColor.color
        set(value) {
            if (value == null) {
                itemStack.resetData(DataComponentTypes.BASE_COLOR)
            } else {
                // getByColor yields null unless the Color exactly matches a dye, and then the
                // setter leaves the stack unchanged.
                val dyeColor = DyeColor.getByColor(value)
                dyeColor?.let { itemStack.setData(DataComponentTypes.BASE_COLOR, it) }
            }
        }
}
