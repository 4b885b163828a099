package com.nexomc.nexo.mechanics.furniture.seats

import com.nexomc.nexo.utils.rotatedByYaw
import org.bukkit.NamespacedKey
import org.bukkit.entity.Entity
import org.joml.Vector3f

/** One seat of a furniture, as an offset from its display. */
class FurnitureSeat(private val offset: Vector3f) {

    /** The offset turned by the furniture's [yaw]. */
    fun offset(yaw: Float): Vector3f = offset.rotatedByYaw(yaw)

    companion object {
        /** Marks a seat entity, holding its furniture's UUID. */
        @JvmField
        val SEAT_KEY = NamespacedKey("nexo", "seat")

        fun isSeat(entity: Entity?) = entity?.persistentDataContainer?.has(SEAT_KEY) == true

        /** Parses "x,y,z"; a missing axis is 0. */
        fun parse(string: String): FurnitureSeat {
            val (x, y, z) = (string.split(",").map { it.trim().toFloatOrNull() ?: 0f } + listOf(0f, 0f, 0f))
            return FurnitureSeat(Vector3f(x, y, z))
        }
    }
}
