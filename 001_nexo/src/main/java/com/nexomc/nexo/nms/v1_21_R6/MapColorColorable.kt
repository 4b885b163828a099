/*
 * Exposes a map item's colour through Colorable. The getter reads the MapItemColor captured at
 * construction, while the setter builds a new MapItemColor or clears the stack's MAP_COLOR data.
 */
package com.nexomc.nexo.nms.v1_21_R6

import com.nexomc.nexo.utils.Colorable
import io.papermc.paper.datacomponent.DataComponentTypes
import io.papermc.paper.datacomponent.item.MapItemColor
import org.bukkit.Color
import org.bukkit.inventory.ItemStack

class MapColorColorable(private val mapColor: MapItemColor, private val itemStack: ItemStack) : Colorable {
    override var color: Color?
        get() = mapColor.color()
        set(value) {
            if (value == null) {
                itemStack.resetData(DataComponentTypes.MAP_COLOR)
            } else {
                itemStack.setData(DataComponentTypes.MAP_COLOR, MapItemColor.mapItemColor().color(value).build())
            }
        }
}
