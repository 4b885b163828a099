/*
 * Contract for bed entities: spawn at a Location, returning a UUID, and expose a Bukkit Entity.
 */
package com.nexomc.nexo.mechanics.furniture.bed

import java.util.UUID
import org.bukkit.Location
import org.bukkit.entity.Entity

interface IFurnitureBedEntity {

    fun spawn(location: Location): UUID

    fun getBukkitEntity(): Entity
}
