/*
 * Contract for building a bed entity from a furniture display.
 */
package com.nexomc.nexo.mechanics.furniture.bed

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import org.bukkit.entity.ItemDisplay

interface IFurnitureBedEntityHandler {
    
    /**
     * The result may be null, meaning no bed entity was made.
     */
    fun createBedEntity(
        baseEntity: ItemDisplay,
        mechanic: FurnitureMechanic,
        bed: FurnitureBed
    ): IFurnitureBedEntity?
}
