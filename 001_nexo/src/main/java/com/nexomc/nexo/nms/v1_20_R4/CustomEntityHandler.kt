/*
 * Turns a Bukkit trident or furniture item display into this module's wrapper entity, handing it
 * back only through the shared interfaces so callers never use the version classes directly. Each
 * call builds a new wrapper and the handler keeps no reference to it, so repeated calls give
 * separate objects. The return types allow null, but these implementations never return null.
 */
package com.nexomc.nexo.nms.v1_20_R4

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.bed.IFurnitureBedEntity
import com.nexomc.nexo.mechanics.furniture.seats.FurnitureSeat
import com.nexomc.nexo.mechanics.furniture.seats.IFurnitureSeatEntity
import com.nexomc.nexo.mechanics.trident.ICustomTridentEntity
import com.nexomc.nexo.mechanics.trident.TridentMechanic
import com.nexomc.nexo.nms.ICustomEntityHandler
import com.nexomc.nexo.nms.v1_20_R4.furniture.bed.FurnitureBedEntity
import com.nexomc.nexo.nms.v1_20_R4.furniture.seats.FurnitureSeatEntity
import com.nexomc.nexo.nms.v1_20_R4.items.CustomTridentEntity
import org.bukkit.craftbukkit.entity.CraftTrident
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Trident

/**
 * Version-specific factory that wraps Bukkit entities in this module's entity classes for
 * tridents, beds and seats.
 */
class CustomEntityHandler : ICustomEntityHandler {
    override fun createTridentEntity(tridentProjectile: Trident, mechanic: TridentMechanic): ICustomTridentEntity? {
        // The cast assumes the Trident is the CraftBukkit implementation; any other Trident type
        // throws ClassCastException here.
        return CustomTridentEntity((tridentProjectile as CraftTrident).handle, mechanic)
    }

    /**
     * Passes the display, mechanic and bed straight to the wrapper's constructor without any
     * validity check of its own.
     */
    override fun createBedEntity(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, bed: FurnitureBed): IFurnitureBedEntity? {
        return FurnitureBedEntity(baseEntity, mechanic, bed)
    }

    /**
     * Same as the bed path, but builds a seat wrapper from the seat settings.
     */
    override fun createSeatEntity(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, seat: FurnitureSeat): IFurnitureSeatEntity? {
        return FurnitureSeatEntity(baseEntity, mechanic, seat)
    }
}
