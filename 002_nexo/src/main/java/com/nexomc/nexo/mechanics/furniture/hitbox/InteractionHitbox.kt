package com.nexomc.nexo.mechanics.furniture.hitbox

import com.nexomc.nexo.utils.rotatedByYaw
import org.bukkit.Location
import org.bukkit.util.BoundingBox
import org.bukkit.util.Vector
import org.joml.Vector3f

/** An interaction entity of a furniture hitbox: an offset from the furniture and a size. */
class InteractionHitbox(private val offset: Vector3f, val width: Float, val height: Float) {

    /** The offset turned by the furniture's [yaw]. */
    fun offset(yaw: Float): Vector = offset.rotatedByYaw(yaw).let { Vector(it.x.toDouble(), it.y.toDouble(), it.z.toDouble()) }

    fun boundingBox(location: Location): BoundingBox {
        val center = location.clone().add(offset(location.yaw))
        return BoundingBox(center.x - width / 2.0, center.y, center.z - width / 2.0, center.x + width / 2.0, center.y + height, center.z + width / 2.0)
    }

    companion object {
        /** Parses "x,y,z width,height"; a missing size is 1. */
        fun parse(string: String): InteractionHitbox {
            val (offset, size) = (string.trim().split(" ", limit = 2) + "1,1")
            val (x, y, z) = (offset.split(",").map { it.trim().toFloatOrNull() ?: 0f } + listOf(0f, 0f, 0f))
            val (width, height) = (size.split(",").map { it.trim().toFloatOrNull() ?: 1f } + listOf(1f, 1f))
            return InteractionHitbox(Vector3f(x, y, z), width, height)
        }
    }
}
