/*
 * Models a seat attached to furniture, whose world location is the item display's translated
 * location plus the seat offset rotated by that display's yaw.
 */
package com.nexomc.nexo.mechanics.furniture.seats

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.add
import com.nexomc.nexo.utils.getTranslatedLocation
import org.bukkit.Location
import org.bukkit.entity.Interaction
import org.bukkit.entity.ItemDisplay

interface IFurnitureSeatEntity {

    val baseEntity: ItemDisplay

    val mechanic: FurnitureMechanic

    // Seat offset is applied relative to the base entity's yaw
    val seatLocation: Location get() = baseEntity.getTranslatedLocation().add(seat.offset(baseEntity.yaw))
    
    /**
     * Its offset feeds the default getter of seatLocation.
     */
    val seat: FurnitureSeat

    fun spawn(): Interaction
}
