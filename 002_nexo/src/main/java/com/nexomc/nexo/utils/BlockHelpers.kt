package com.nexomc.nexo.utils

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.persistence.PersistentDataType
import java.util.EnumSet

object BlockHelpers {
    /** Blocks a placed block may take the place of. */
    val REPLACEABLE_BLOCKS: Set<Material> = EnumSet.of(
        Material.AIR, Material.CAVE_AIR, Material.VOID_AIR, Material.WATER, Material.LAVA, Material.SHORT_GRASS,
        Material.TALL_GRASS, Material.FERN, Material.LARGE_FERN, Material.DEAD_BUSH, Material.SNOW, Material.VINE,
        Material.SEAGRASS, Material.TALL_SEAGRASS, Material.FIRE, Material.SOUL_FIRE, Material.LIGHT,
        Material.STRUCTURE_VOID, Material.GLOW_LICHEN,
    )

    fun isReplaceable(block: Block): Boolean = block.type in REPLACEABLE_BLOCKS

    /** Whether the location's world and chunk are loaded, so reading its block loads nothing. */
    fun isLoaded(location: Location): Boolean =
        location.isWorldLoaded && location.world.isChunkLoaded(location.blockX shr 4, location.blockZ shr 4)

    fun toCenterBlockLocation(location: Location): Location = location.toCenterLocation()

    /** Whether the player's body (its width around its feet, its height above them) overlaps the block's cube. */
    fun isStandingInside(player: Player, block: Block): Boolean {
        val location = player.location
        if (location.world != block.world) return false
        val halfWidth = player.width / 2
        return location.x - halfWidth < block.x + 1 && location.x + halfWidth > block.x &&
            location.y < block.y + 1 && location.y + player.height > block.y &&
            location.z - halfWidth < block.z + 1 && location.z + halfWidth > block.z
    }

    /**
     * Blocks have no persistent data of their own, so theirs lives in their chunk's, each key
     * suffixed with the block's position: nexo:light at 3 64 -5 is stored as nexo:light/3_64_-5.
     */
    fun getPersistentDataContainer(block: Block): PersistentDataContainer =
        BlockDataContainer(block.chunk.persistentDataContainer, "${block.x}_${block.y}_${block.z}")

    private class BlockDataContainer(private val chunkData: PersistentDataContainer, private val position: String) :
        PersistentDataContainer by chunkData {
        private fun NamespacedKey.atBlock() = NamespacedKey(namespace, "$key/$position")

        override fun <P, C> set(key: NamespacedKey, type: PersistentDataType<P, C>, value: C) = chunkData.set(key.atBlock(), type, value)

        override fun <P, C> get(key: NamespacedKey, type: PersistentDataType<P, C>): C? = chunkData.get(key.atBlock(), type)

        override fun <P, C> getOrDefault(key: NamespacedKey, type: PersistentDataType<P, C>, defaultValue: C): C =
            chunkData.getOrDefault(key.atBlock(), type, defaultValue)

        override fun <P, C> has(key: NamespacedKey, type: PersistentDataType<P, C>): Boolean = chunkData.has(key.atBlock(), type)

        override fun has(key: NamespacedKey): Boolean = chunkData.has(key.atBlock())

        override fun remove(key: NamespacedKey) = chunkData.remove(key.atBlock())
    }
}
