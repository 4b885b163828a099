package com.nexomc.nexo.mechanics.furniture.hitbox

import com.nexomc.nexo.utils.rotatedByYaw
import com.nexomc.nexo.utils.vector3f
import org.bukkit.Location
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.util.BoundingBox
import org.bukkit.util.Vector
import org.joml.Vector3f

/**
 * A shulker standing in as a solid part of a furniture hitbox: an `offset`, a `scale`, how far it
 * opens (`length`, 1 closed), the `direction` it opens towards and whether it is `visible`.
 */
class ShulkerHitbox(section: ConfigurationSection) {
    private val offset: Vector3f = section.vector3f("offset")
    private val direction: Vector3f = section.vector3f("direction").takeUnless { it.lengthSquared() == 0f } ?: Vector3f(0f, 1f, 0f)
    val scale = section.getDouble("scale", 1.0)
    val length = section.getDouble("length", 1.0)
    val visible = section.getBoolean("visible")

    /** The offset turned by the furniture's [yaw]. */
    fun offset(yaw: Float): Vector = offset.rotatedByYaw(yaw).let { Vector(it.x.toDouble(), it.y.toDouble(), it.z.toDouble()) }

    /** The opening direction turned by the furniture's [yaw]. */
    fun direction(yaw: Float): Vector3f = direction.rotatedByYaw(yaw)

    fun boundingBox(location: Location): BoundingBox =
        BoundingBox(location.x - scale / 2, location.y, location.z - scale / 2, location.x + scale / 2, location.y + scale, location.z + scale / 2)
            .expand(direction(location.yaw).let { Vector(it.x.toDouble(), it.y.toDouble(), it.z.toDouble()).normalize() }, scale * (length - 1))
}
