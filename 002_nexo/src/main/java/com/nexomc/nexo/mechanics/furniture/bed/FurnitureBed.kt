package com.nexomc.nexo.mechanics.furniture.bed

import org.bukkit.NamespacedKey
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Entity

/** The `bed` of a furniture: players lie on it; `skip_night` lets them sleep the night away. */
class FurnitureBed(section: ConfigurationSection) {
    val skipNight = section.getBoolean("skip_night", true)
    val resetPhantoms = section.getBoolean("reset_phantoms", true)

    companion object {
        /** Marks a bed entity, holding its furniture's UUID. */
        @JvmField
        val BED_KEY = NamespacedKey("nexo", "bed")

        fun isBed(entity: Entity?) = entity?.persistentDataContainer?.has(BED_KEY) == true
    }
}
