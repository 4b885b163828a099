/*
 * A handler that never builds a bed entity for furniture.
 */
package com.nexomc.nexo.mechanics.furniture.bed

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import org.bukkit.entity.ItemDisplay

class EmptyFurnitureBedHandler : IFurnitureBedEntityHandler {

    /**
     * Ignores all three arguments and returns null on every call.
     */
    override fun createBedEntity(
        baseEntity: ItemDisplay,
        mechanic: FurnitureMechanic,
        bed: FurnitureBed
    ): IFurnitureBedEntity? = null
}
