package com.nexomc.nexo.mechanics.furniture.hitbox

import com.nexomc.nexo.mechanics.furniture.BlockLocation
import com.nexomc.nexo.utils.rotatedByYaw
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.data.Waterlogged
import org.joml.Vector3f
import kotlin.math.roundToInt

/** One barrier block of a furniture hitbox, as an offset from the furniture's block. */
class BarrierHitbox(x: Int, y: Int, z: Int, val waterlogged: Boolean = false) : BlockLocation(x, y, z) {

    constructor(location: Location, waterlogged: Boolean) : this(location.blockX, location.blockY, location.blockZ, waterlogged)

    /** This offset turned about the vertical axis by [yaw] degrees, rounded to whole blocks. */
    fun groundRotate(yaw: Float): BarrierHitbox {
        val rotated = Vector3f(x.toFloat(), y.toFloat(), z.toFloat()).rotatedByYaw(yaw)
        return BarrierHitbox(rotated.x.roundToInt(), y, rotated.z.roundToInt(), waterlogged)
    }

    /** The location this offset points at from [location]. */
    fun add(location: Location): Location = location.clone().add(x.toDouble(), y.toDouble(), z.toDouble())

    /** The barrier block sent in this hitbox's place. */
    val barrierData: Waterlogged get() = barrierData(waterlogged)

    fun barrierData(waterlogged: Boolean): Waterlogged =
        (Bukkit.createBlockData(Material.BARRIER) as Waterlogged).apply { isWaterlogged = waterlogged }

    companion object {
        /** Parses "x,y,z"; a missing axis is 0. */
        fun parse(string: String): BarrierHitbox {
            val (x, y, z) = (string.split(",").map { it.trim().toIntOrNull() ?: 0 } + listOf(0, 0, 0))
            return BarrierHitbox(x, y, z)
        }
    }
}
