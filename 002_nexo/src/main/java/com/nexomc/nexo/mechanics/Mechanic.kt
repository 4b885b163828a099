package com.nexomc.nexo.mechanics

import com.nexomc.nexo.utils.getRootId
import org.bukkit.configuration.ConfigurationSection

/**
 * What one mechanic of one item holds, parsed from `<itemID>.Mechanics.<mechanicID>`.
 */
abstract class Mechanic(val factory: MechanicFactory, val section: ConfigurationSection) {
    val itemID: String = section.getRootId()
}
