/*
 * Maps the clicked block face to a placement: DOWN gives ROOF, faces with no vertical offset give
 * WALL, and UP gives FLOOR.
 */
package com.nexomc.nexo.mechanics.furniture.placements

import org.bukkit.block.BlockFace

enum class PlacementType {
    FLOOR, WALL, ROOF;

    companion object {
        fun fromBlockFace(blockFace: BlockFace): PlacementType = when {
            blockFace == BlockFace.DOWN -> ROOF
            blockFace.modY == 0 -> WALL
            else -> FLOOR
        }
    }
}
