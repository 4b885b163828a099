/*
 * Implements the version-independent entity factory for this server version, so each request for a
 * trident, bed or seat entity gets a concrete object or null.
 */
package com.nexomc.nexo.nms.v1_20_R3

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.bed.IFurnitureBedEntity
import com.nexomc.nexo.mechanics.furniture.seats.FurnitureSeat
import com.nexomc.nexo.mechanics.furniture.seats.IFurnitureSeatEntity
import com.nexomc.nexo.mechanics.trident.ICustomTridentEntity
import com.nexomc.nexo.mechanics.trident.TridentMechanic
import com.nexomc.nexo.nms.ICustomEntityHandler
import com.nexomc.nexo.nms.v1_20_R3.furniture.bed.FurnitureBedEntity
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Trident

/**
 * Version-specific factory for this module's entity classes: this version has a furniture bed
 * entity, but no custom trident or seat entity.
 */
class CustomEntityHandler : ICustomEntityHandler {
    /**
     * Returns null whatever projectile or mechanic is passed, so no trident wrapper is created
     * here.
     */
    override fun createTridentEntity(tridentProjectile: Trident, mechanic: TridentMechanic): ICustomTridentEntity? = null

    /**
     * Builds a new FurnitureBedEntity from the display, mechanic and bed on every call; nothing is
     * cached here.
     */
    override fun createBedEntity(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, bed: FurnitureBed): IFurnitureBedEntity? {
        return FurnitureBedEntity(baseEntity, mechanic, bed)
    }

    /**
     * Returns null whatever display, mechanic or seat is passed.
     */
    override fun createSeatEntity(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, seat: FurnitureSeat): IFurnitureSeatEntity? = null
}
