package com.nexomc.nexo.mechanics.furniture.hitbox

import com.nexomc.nexo.utils.rotatedByYaw
import com.nexomc.nexo.utils.vector3f
import org.bukkit.Location
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.util.BoundingBox
import org.bukkit.util.Vector
import org.joml.Vector3f

/**
 * A happy ghast standing in as a furniture hitbox players can stand on: an `offset`, a `scale`
 * (1 is the ghast's 4 blocks), a `rotation` added to the furniture's yaw and whether it is `visible`.
 */
class GhastHitbox(section: ConfigurationSection) {
    private val offset: Vector3f = section.vector3f("offset")
    val scale = section.getDouble("scale", 1.0)
    val rotation = section.getDouble("rotation", 0.0).toFloat()
    val visible = section.getBoolean("visible")

    /** The offset turned by the furniture's [yaw]. */
    fun offset(yaw: Float): Vector = offset.rotatedByYaw(yaw).let { Vector(it.x.toDouble(), it.y.toDouble(), it.z.toDouble()) }

    fun boundingBox(location: Location): BoundingBox {
        val half = 2 * scale
        return BoundingBox(location.x - half, location.y, location.z - half, location.x + half, location.y + 2 * half, location.z + half)
    }
}
