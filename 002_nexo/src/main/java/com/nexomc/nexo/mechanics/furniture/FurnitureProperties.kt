package com.nexomc.nexo.mechanics.furniture

import com.nexomc.nexo.utils.color
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.vector3f
import org.bukkit.Color
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Display
import org.bukkit.entity.ItemDisplay.ItemDisplayTransform
import org.joml.Quaternionf
import org.joml.Vector3f

/** The `properties` of a furniture: how its display is shown. */
class FurnitureProperties(section: ConfigurationSection?) {
    /** How the item is drawn; FIXED centres the model on the display instead of standing it on the floor. */
    val displayTransform: ItemDisplayTransform = ItemDisplayTransform.entries
        .firstOrNull { it.name.equals(section?.getString("display_transform"), true) } ?: ItemDisplayTransform.NONE
    val isFixedTransform get() = displayTransform == ItemDisplayTransform.FIXED
    val translation: Vector3f = section?.vector3f("translation") ?: Vector3f()
    val scale: Vector3f = section?.takeIf { it.contains("scale") }?.vector3f("scale") ?: Vector3f(1f, 1f, 1f)
    val leftRotation: Quaternionf = section?.rotation("left_rotation") ?: Quaternionf()
    val rightRotation: Quaternionf = section?.rotation("right_rotation") ?: Quaternionf()
    val displayWidth = section?.getDouble("display_width", 0.0)?.toFloat() ?: 0f
    val displayHeight = section?.getDouble("display_height", 0.0)?.toFloat() ?: 0f

    /** Ticks a change of the display's transformation takes to show. */
    val delay = section?.getInt("delay") ?: 0
    val viewRange: Float? = section?.float("view_range")
    val shadowRadius: Float? = section?.float("shadow_radius")
    val shadowStrength: Float? = section?.float("shadow_strength")
    val trackingRotation: Display.Billboard? = Display.Billboard.entries.firstOrNull { it.name.equals(section?.getString("tracking_rotation"), true) }
    val brightness: Display.Brightness? = section?.section("brightness")?.let { Display.Brightness(it.getInt("block_light"), it.getInt("sky_light")) }
    val glowColor: Color? = section?.color("glow_color")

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

    private fun ConfigurationSection.float(path: String): Float? = if (contains(path)) getDouble(path).toFloat() else null

    /** A rotation given as "x,y,z" degrees about each axis. */
    private fun ConfigurationSection.rotation(path: String): Quaternionf? = takeIf { it.contains(path) }?.vector3f(path)?.let {
        Quaternionf().rotateXYZ(Math.toRadians(it.x.toDouble()).toFloat(), Math.toRadians(it.y.toDouble()).toFloat(), Math.toRadians(it.z.toDouble()).toFloat())
    }
}
