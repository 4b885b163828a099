package com.nexomc.nexo.mechanics.light

import com.nexomc.nexo.utils.rotatedByYaw
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.block.data.type.Light
import org.joml.Vector3f
import kotlin.math.roundToInt

/**
 * A light block at a position: a world position beside a custom block, or an offset from a
 * furniture's base. [lightData] is the light block placed there, waterlogged when it stands in water.
 */
class LightBlock(val x: Int, val y: Int, val z: Int, val lightData: Light) {

    val lightLevel: Int get() = lightData.level

    constructor(x: Int, y: Int, z: Int, lightLevel: Int) : this(x, y, z, lightData(lightLevel, false))

    constructor(block: Block, lightLevel: Int) : this(block.x, block.y, block.z, lightData(lightLevel, block.type == Material.WATER))

    constructor(location: Location, lightData: BlockData, waterlogged: Boolean) : this(
        location.blockX, location.blockY, location.blockZ,
        (lightData.clone() as Light).apply { isWaterlogged = waterlogged },
    )

    /**
     * This offset turned about the vertical axis by [yaw] degrees, rounded to whole blocks: an
     * offset one block south (0, 0, 1) at a yaw of 90 becomes one block west (-1, 0, 0).
     */
    fun groundRotate(yaw: Float): LightBlock {
        val rotated = Vector3f(x.toFloat(), y.toFloat(), z.toFloat()).rotatedByYaw(yaw)
        return LightBlock(rotated.x.roundToInt(), y, rotated.z.roundToInt(), lightData)
    }

    /** The location this offset points at from [location]. */
    fun add(location: Location): Location = location.clone().add(x.toDouble(), y.toDouble(), z.toDouble())

    fun toLocation(world: World) = Location(world, x.toDouble(), y.toDouble(), z.toDouble())

    companion object {
        private fun lightData(level: Int, waterlogged: Boolean) = (Bukkit.createBlockData(Material.LIGHT) as Light).apply {
            this.level = level
            isWaterlogged = waterlogged
        }
    }
}
