package com.nexomc.nexo.mechanics.trident

import org.bukkit.Location
import org.bukkit.entity.Entity

/**
 * The display a version module spawns to show a thrown custom trident.
 */
interface ICustomTridentEntity {
    fun spawn(location: Location): Entity
}
