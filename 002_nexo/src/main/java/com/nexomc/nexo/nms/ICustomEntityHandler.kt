/*
 * Declares the factory a version module implements to build the server-side entities behind thrown
 * custom tridents, furniture beds and furniture seats. Each method takes the Bukkit entity the new
 * entity belongs to and the mechanic describing it. Every method may return null, and
 * EmptyCustomEntityHandler returns null in all cases, so callers must handle the absence.
 */
package com.nexomc.nexo.nms

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.bed.IFurnitureBedEntity
import com.nexomc.nexo.mechanics.furniture.seats.FurnitureSeat
import com.nexomc.nexo.mechanics.furniture.seats.IFurnitureSeatEntity
import com.nexomc.nexo.mechanics.trident.ICustomTridentEntity
import com.nexomc.nexo.mechanics.trident.TridentMechanic
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Trident

/** Creates a version's server-side entities behind custom tridents, furniture beds and seats; null when it has none. */
interface ICustomEntityHandler {
    /**
     * Receives the vanilla Trident projectile; the returned ICustomTridentEntity spawns the
     * display shown in its place.
     */
    fun createTridentEntity(tridentProjectile: Trident, mechanic: TridentMechanic): ICustomTridentEntity?
    fun createBedEntity(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, bed: FurnitureBed): IFurnitureBedEntity?
    fun createSeatEntity(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, seat: FurnitureSeat): IFurnitureSeatEntity?

    /** Creates no entity. */
    class EmptyCustomEntityHandler : ICustomEntityHandler {
        // Ignores its arguments and returns null; the bed and seat methods below do the same.
        override fun createTridentEntity(tridentProjectile: Trident, mechanic: TridentMechanic): ICustomTridentEntity? = null
        override fun createBedEntity(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, bed: FurnitureBed): IFurnitureBedEntity? = null
        override fun createSeatEntity(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, seat: FurnitureSeat): IFurnitureSeatEntity? = null
    }
}
