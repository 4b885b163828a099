package com.nexomc.nexo.mechanics.trident

import com.nexomc.nexo.mechanics.Mechanic
import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.utils.VectorUtils
import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.ItemDisplay.ItemDisplayTransform
import org.joml.Vector3f

/**
 * A custom trident: once thrown, its item is shown by a display turned with the trident, posed by
 * [transform] and turned further by [rotation] (degrees, pitch x and yaw y).
 */
class TridentMechanic(factory: MechanicFactory, section: ConfigurationSection) : Mechanic(factory, section) {
    val transform: ItemDisplayTransform = section.getString("transform")?.let { name ->
        ItemDisplayTransform.entries.firstOrNull { it.name.replace("_", "").equals(name.replace("_", ""), ignoreCase = true) }
            ?: null.also { Logs.logWarn("$itemID has an unknown trident transform $name, using NONE") }
    } ?: ItemDisplayTransform.NONE

    val rotation: Vector3f = VectorUtils.vector3fFromString(section.getString("rotation") ?: "0,0,0", 0f)
}
