/*
 * Tracks custom-block light sources per world: for each packed source position it keeps the lit
 * locations, light blocks and send/remove packets, plus a chunk index and a reverse index from lit
 * position to sources. storeLightLocations fills the location, chunk and reverse indexes together,
 * and removeLightLocations undoes them from the stored locations. removeSource, removeChunk and
 * removeWorld widen that cleanup, and the query helpers read the reverse and chunk indexes. The
 * instance methods default to no-ops.
 */
package com.nexomc.nexo.mechanics.custom_block.light

import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.light.InjectedLights
import com.nexomc.nexo.mechanics.light.LightBlock
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.util.Vector

interface ICustomBlockLightManager {

    fun sendLightPacket(block: Block, mechanic: CustomBlockMechanic) {}
    fun sendLightPacket(block: Block, mechanic: CustomBlockMechanic, player: Player) {}
    fun removeLightPacket(block: Block, mechanic: CustomBlockMechanic?) {}

    /**
     * By default the task runs immediately, with no grouping.
     */
    fun batched(world: World, task: () -> Unit) = task()
    fun clearAllLights(injected: Boolean) {}

    companion object {
        val lightPositionMap = WorldScopedPosMap<Array<LightBlock>>()
        val lightLocationMap = WorldScopedPosMap<Array<Location>>()
        val lightSendPacketMap = WorldScopedPosMap<ICustomBlockLightPacket>()
        val lightRemovePacketMap = WorldScopedPosMap<ICustomBlockLightPacket>()

        // chunkKey -> light source packedBlockPos. A source is registered under every chunk the light occupies
        val lightChunkMap: MutableMap<UUID, MutableMap<Long, MutableSet<Long>>> = ConcurrentHashMap()

        // lit light packedBlockPos -> source packedBlockPos
        val lightReverseMap: MutableMap<UUID, MutableMap<Long, MutableSet<Long>>> = ConcurrentHashMap()

        fun packBlockPos(x: Int, y: Int, z: Int) = IFurniturePacketManager.packBlockPos(x, y, z)
        fun packChunkPos(x: Int, z: Int) = IFurniturePacketManager.packChunkPos(x, z)
        fun unpackX(pos: Long) = IFurniturePacketManager.unpackX(pos)
        fun unpackY(pos: Long) = IFurniturePacketManager.unpackY(pos)
        fun unpackZ(pos: Long) = IFurniturePacketManager.unpackZ(pos)

        /**
         * The source is also registered under its own chunk even when no lit location falls there,
         * so removeChunk can find it.
         */
        fun storeLightLocations(source: Long, world: World, locations: Array<Location>) {
            lightLocationMap.put(world.uid, source, locations)
            val reverse = lightReverseMap.computeIfAbsent(world.uid) { ConcurrentHashMap() }
            val chunks = lightChunkMap.computeIfAbsent(world.uid) { ConcurrentHashMap() }

            // the chunk containing the source block
            val sourceChunk = sourceChunkKey(source)
            chunks.computeIfAbsent(sourceChunk) { ConcurrentHashMap.newKeySet() }.add(source)

            for (loc in locations) {
                // shr 4 floors a block coordinate to its chunk coordinate, e.g. blockX -17 gives
                // chunk -2 and 31 gives 1.
                chunks.computeIfAbsent(packChunkPos(loc.blockX shr 4, loc.blockZ shr 4)) { ConcurrentHashMap.newKeySet() }.add(source)
                reverse.computeIfAbsent(packBlockPos(loc.blockX, loc.blockY, loc.blockZ)) { ConcurrentHashMap.newKeySet() }.add(source)
            }
        }

        /**
         * Uses the stored locations to find which reverse and chunk entries to shrink, so it must
         * run before the location entry is dropped. Sets left empty are removed so the maps do not
         * keep dead keys.
         */
        fun removeLightLocations(worldUid: UUID, source: Long) {
            val locations = lightLocationMap.get(worldUid, source)
            val reverse = lightReverseMap[worldUid]
            val chunks = lightChunkMap[worldUid]
            locations?.forEach { loc ->
                val blockPos = packBlockPos(loc.blockX, loc.blockY, loc.blockZ)
                if (reverse?.get(blockPos)?.let { it.remove(source); it.isEmpty() } == true) reverse.remove(blockPos)

                val chunkPos = packChunkPos(loc.blockX shr 4, loc.blockZ shr 4)
                if (chunks?.get(chunkPos)?.let { it.remove(source); it.isEmpty() } == true) chunks.remove(chunkPos)
            }
            val sourceChunk = sourceChunkKey(source)
            // The source chunk is handled apart from the loop because the lit locations may not
            // include it.
            if (chunks?.get(sourceChunk)?.let { it.remove(source); it.isEmpty() } == true) chunks.remove(sourceChunk)

            lightPositionMap.remove(worldUid, source)
            lightLocationMap.remove(worldUid, source)
        }

        fun sourceChunkKey(source: Long) = packChunkPos(unpackX(source) shr 4, unpackZ(source) shr 4)
        fun unpackChunkX(chunkKey: Long) = IFurniturePacketManager.unpackChunkX(chunkKey)
        fun unpackChunkZ(chunkKey: Long) = IFurniturePacketManager.unpackChunkZ(chunkKey)

        /**
         * Clears every per-source entry in this companion and the source's injected-light
         * ownership.
         */
        fun removeSource(worldUid: UUID, source: Long) {
            removeLightLocations(worldUid, source)
            lightSendPacketMap.remove(worldUid, source)
            lightRemovePacketMap.remove(worldUid, source)

            InjectedLights.remove(worldUid, source)
        }
        fun removeChunk(worldUid: UUID, chunkKey: Long) {
            val sources = lightChunkMap[worldUid]?.get(chunkKey) ?: return
            // toList copies the set because removeSource mutates it during iteration. Only sources
            // whose own block lies in this chunk are removed; sources that merely light into it
            // stay.
            sources.toList().forEach { if (sourceChunkKey(it) == chunkKey) removeSource(worldUid, it) }
        }

        fun removeWorld(worldUid: UUID) {
            lightPositionMap.removeWorld(worldUid)
            lightLocationMap.removeWorld(worldUid)
            lightSendPacketMap.removeWorld(worldUid)
            lightRemovePacketMap.removeWorld(worldUid)
            lightChunkMap.remove(worldUid)
            lightReverseMap.remove(worldUid)

            // Only owners of type Long, the packed source positions, are dropped for this world.
            InjectedLights.removeOwners(worldUid) { it is Long }
        }

        fun blockIsLight(vec: Vector, world: World) =
            lightReverseMap[world.uid]?.get(packBlockPos(vec.blockX, vec.blockY, vec.blockZ))?.isNotEmpty() == true

        /**
         * Highest light level at a lit position, resolved against the placed sources.
         * `null` if the position isn't lit. 0 for sources without a matching light block
         */
        fun lightLevelAt(packed: Long, world: World): Int? {
            val sources = lightReverseMap[world.uid]?.get(packed)?.takeIf { it.isNotEmpty() } ?: return null
            val x = unpackX(packed); val y = unpackY(packed); val z = unpackZ(packed)
            // Example: a position lit by sources with levels 12 and 8 returns 12.
            return sources.maxOfOrNull { src ->
                lightPositionMap.get(world.uid, src)
                    ?.firstOrNull { it.x == x && it.y == y && it.z == z }
                    ?.lightLevel ?: 0
            }
        }

        /** Placed light source blocks currently lighting [packed]. */
        fun sourceBlocksFromLight(packed: Long, world: World): List<Block> {
            val sources = lightReverseMap[world.uid]?.get(packed)?.takeIf { it.isNotEmpty() } ?: return emptyList()
            // Each packed source position becomes a block in the given world.
            return sources.map { WorldScopedPosMap.unpackBlock(world, it) }
        }

        /** Light source blocks registered under the chunk with [chunkKey]. */
        fun sourceBlocksInChunk(world: World, chunkKey: Long): List<Block> {
            val sources = lightChunkMap[world.uid]?.get(chunkKey)?.takeIf { it.isNotEmpty() } ?: return emptyList()
            return sources.map { WorldScopedPosMap.unpackBlock(world, it) }
        }
    }
}
