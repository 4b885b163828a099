package com.nexomc.nexo.mechanics.breakable

import org.bukkit.configuration.ConfigurationSection

/** The `breakable` part of a mechanic: what it drops when broken. */
class BreakableMechanic(section: ConfigurationSection?, itemID: String) {
    val drop: Drop = Drop.from(section?.getConfigurationSection("drop"), itemID)
}
