package com.nexomc.nexo.mechanics.furniture

import com.nexomc.nexo.utils.vector3f
import org.bukkit.configuration.ConfigurationSection
import org.joml.Vector3f

/** The `properties` of a furniture: how its display is shown. */
class FurnitureProperties(section: ConfigurationSection?) {
    /** `display_transform: FIXED` centres the model on the display instead of standing it on the floor. */
    val isFixedTransform = section?.getString("display_transform").equals("fixed", true)
    val translation: Vector3f = section?.vector3f("translation") ?: Vector3f()
    val displayWidth = section?.getDouble("display_width", 0.0)?.toFloat() ?: 0f
    val displayHeight = section?.getDouble("display_height", 0.0)?.toFloat() ?: 0f

    /** Moves the model against the wall or ceiling it is placed on. */
    val offsetAgainstBlocks = section?.getBoolean("offset_against_blocks") ?: false

    /** Whether players who cannot see it stop receiving it; unset follows the culling settings. */
    val cullable: Cullable = when (section?.get("cullable")) {
        true -> Cullable.TRUE
        false -> Cullable.FALSE
        else -> Cullable.NOT_SET
    }

    enum class Cullable {
        TRUE, FALSE, NOT_SET;

        fun toBoolean(default: Boolean) = if (this == NOT_SET) default else this == TRUE
    }
}
