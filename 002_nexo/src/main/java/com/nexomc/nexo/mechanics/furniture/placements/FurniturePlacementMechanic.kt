package com.nexomc.nexo.mechanics.furniture.placements

import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import org.bukkit.configuration.ConfigurationSection

/**
 * Built from the merged section, so it holds the parent's settings plus the variant's overrides.
 */
class FurniturePlacementMechanic(factory: MechanicFactory, section: ConfigurationSection) : FurnitureMechanic(factory, section) {
    // A placement variant carries no nested placements of its own.
    init {
        placements = null
    }
}
