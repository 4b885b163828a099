/*
 * Exposes an item's dyed colour through Colorable. The getter reads the DyedItemColor captured at
 * construction, which may be null, and the setter writes or clears the stack's DYED_COLOR data.
 */
package com.nexomc.nexo.nms.v1_21_R6

import com.nexomc.nexo.utils.Colorable
import io.papermc.paper.datacomponent.DataComponentTypes
import io.papermc.paper.datacomponent.item.DyedItemColor
import org.bukkit.Color
import org.bukkit.inventory.ItemStack

class DyedColorColorable(private val dyedColor: DyedItemColor?, private val itemStack: ItemStack) : Colorable {
    override var color: Color?
        get() = dyedColor?.color()
        set(value) {
            if (value == null) {
                itemStack.resetData(DataComponentTypes.DYED_COLOR)
            } else {
                itemStack.setData(DataComponentTypes.DYED_COLOR, DyedItemColor.dyedItemColor(value))
            }
        }
}
