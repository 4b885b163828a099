/*
 * Parses a custom block's light level from config and turns it into light positions on the six
 * faces around the block. The secondary constructor reads the level and the toggleable flag from a
 * section. lightBlocks filters those faces through a caller-supplied check, and the companion's
 * isFree is one such check. lightLocations returns all six neighbour locations with no check at
 * all.
 */
package com.nexomc.nexo.mechanics.custom_block.light

import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.light.LightBlock
import com.nexomc.nexo.mechanics.light.NexoLight
import com.nexomc.nexo.utils.getRootId
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.section
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.configuration.ConfigurationSection

/**
 * Light emitted by a custom block into the six blocks around it.
 */
class CustomBlockLight(val level: Int = 0, override val toggleable: Boolean = false) : NexoLight {

    override fun isEmpty() = level <= 0

    /**
     * Returns one LightBlock per face whose neighbour passes isFree, all at the same level. For
     * example, level 12 with a solid block above and air on every other side gives five entries.
     */
    fun lightBlocks(block: Block, isFree: (Block) -> Boolean): List<LightBlock> {
        // A level of zero or less gives no light positions at all.
        if (isEmpty()) return emptyList()
        return FACES.mapNotNull { face ->
            val target = block.getRelative(face)
            if (!isFree(target)) return@mapNotNull null
            LightBlock(target, level)
        }
    }

    /**
     * Unlike lightBlocks, this ignores both the level and whether a neighbour is free.
     */
    fun lightLocations(block: Block) = FACES.map { block.getRelative(it).location }

    /**
     * Toggleable stays false when "light" is not a subsection, for example when it is a plain
     * number.
     */
    constructor(section: ConfigurationSection) : this(
        lightLevel(section),
        section.section("light")?.getBoolean("toggleable") ?: false,
    )

    companion object {
        val FACES = listOf(BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST)

        // A position can hold light when it is air or water and no furniture hitbox occupies it
        fun isFree(target: Block): Boolean {
            // A block other than air or water rules the position out before the furniture hitbox
            // lookup.
            if (!target.isEmpty && target.type != Material.WATER) return false
            return !IFurniturePacketManager.blockIsHitbox(target.location)
        }

        private fun lightLevel(section: ConfigurationSection): Int {
            if (section.contains("lights")) {
                Logs.logWarn("<blue>${section.getRootId()}</blue> uses <yellow><i>lights</i></yellow>, which only applies to furniture")
                Logs.logWarn("A custom block takes a single <yellow><i>light</i></yellow> level from 1 to 15")
            }
            // "light" may be a bare value or a subsection holding a "level" key; if either is
            // missing, the level is 0.
            val value = section.get("light")?.let { raw ->
                if (raw !is ConfigurationSection) return@let raw
                raw["level"]
            } ?: return 0
            // Numbers are truncated through toInt, and strings are parsed after trimming. So " 7 "
            // gives 7, while "7.5" gives null and a warning.
            val level = when (value) {
                is Number -> value.toInt()
                is String -> value.trim().toIntOrNull()
                else -> null
            }
            if (level == null) {
                Logs.logWarn("<blue>${section.getRootId()}</blue> has a <yellow><i>light</i></yellow> of ${value}, which is not a number")
                return 0
            }
            if (level !in 0..15) Logs.logWarn("<blue>${section.getRootId()}</blue> has a <yellow><i>light</i></yellow> of $level, which is outside 0 to 15")
            // An out-of-range level is warned about, then clamped: 20 becomes 15 and -3 becomes 0.
            return level.coerceIn(0, 15)
        }
    }
}
