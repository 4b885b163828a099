/*
 * Declares how a furniture bed entity is spawned, yielding its UUID.
 */
package com.nexomc.nexo.mechanics.furniture.bed

import org.bukkit.Location
import java.util.UUID

interface IFurnitureBedEntity {
    fun spawn(location: Location): UUID
}
