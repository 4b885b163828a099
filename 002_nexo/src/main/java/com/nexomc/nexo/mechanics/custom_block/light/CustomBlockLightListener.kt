/*
 * Keeps custom-block light in step with the world by routing Bukkit events to CustomBlockLights
 * and ICustomBlockLightManager. A chunk load starts a delayed scan that clears stale sources and
 * sends light for the chunk's custom blocks. Chunk and world unloads drop the stored state.
 * Placing, breaking and piston moves clear and recompute the affected lights, waiting a tick where
 * the world changes only after the event. On an items reload, all lights are removed and every
 * loaded chunk is scanned again, and the nested listener resends stored light when a chunk reaches
 * a player.
 */
package com.nexomc.nexo.mechanics.custom_block.light

import com.nexomc.nexo.api.NexoBlocks
import com.nexomc.nexo.api.events.NexoItemsLoadedEvent
import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.utils.SchedulerUtils
import io.papermc.paper.event.packet.PlayerChunkLoadEvent
import org.bukkit.Bukkit
import org.bukkit.Chunk
import org.bukkit.Location
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPistonExtendEvent
import org.bukkit.event.block.BlockPistonRetractEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.world.ChunkLoadEvent
import org.bukkit.event.world.ChunkUnloadEvent
import org.bukkit.event.world.WorldUnloadEvent

class CustomBlockLightListener : Listener {

    @EventHandler
    fun onChunkLoad(event: ChunkLoadEvent) = scanChunk(event.chunk)

    /**
     * The chunk is keyed by its world's UUID and the same packChunkPos encoding that scanChunk and
     * sendChunk use.
     */
    @EventHandler
    fun onChunkUnload(event: ChunkUnloadEvent) =
        ICustomBlockLightManager.removeChunk(event.world.uid, ICustomBlockLightManager.packChunkPos(event.chunk.x, event.chunk.z))

    @EventHandler
    fun onWorldUnload(event: WorldUnloadEvent) =
        ICustomBlockLightManager.removeWorld(event.world.uid)

    // A block placed into a light position recomputes the lights around it
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun onPlaceInLight(event: BlockPlaceEvent) {
        // Only placements onto a recorded light position trigger a recompute; all other placements
        // are ignored.
        if (!ICustomBlockLightManager.blockIsLight(event.block.location.toVector(), event.block.world)) return
        CustomBlockLights.recomputeAround(event.block)
    }

    // A block broken beside a light recomputes the lights around it a tick later
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onBreakBesideLight(event: BlockBreakEvent) {
        if (!CustomBlockLights.anyLights) return
        // The break can affect a light only if one of the six neighbours is a recorded light
        // position.
        val none = CustomBlockLight.FACES.none { ICustomBlockLightManager.lightPositionMap.containsKey(event.block.getRelative(it)) }
        if (none) return

        // The one-tick delay lets the broken block be removed first, so the recompute sees the
        // opened position.
        SchedulerUtils.runAtLocationLater(event.block.location, 1) { CustomBlockLights.recomputeAround(event.block) }
    }

    // A custom block broken takes its light with it
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onBreak(event: BlockBreakEvent) {
        // Only blocks that carry a custom block mechanic have lights to remove.
        NexoBlocks.customBlockMechanic(event.block)?.let { CustomBlockLights.remove(event.block, it) }
    }

    // The light of a block a piston moves follows it
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPistonExtend(event: BlockPistonExtendEvent) = movedByPiston(event.blocks, event.direction)

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPistonRetract(event: BlockPistonRetractEvent) = movedByPiston(event.blocks, event.direction)

    private fun movedByPiston(blocks: List<Block>, direction: BlockFace) {
        if (!CustomBlockLights.anyLights) return
        // Lights are cleared at the old positions now, while the blocks still stand there.
        blocks.forEach(CustomBlockLights::clearMoved)
        // The server moves the blocks after the event, so the new places are relit a tick later.
        blocks.map { it.getRelative(direction) }.forEach { SchedulerUtils.runAtLocationLater(it.location, 1) { CustomBlockLights.relightMoved(it) } }
    }

    @EventHandler
    fun onItemsLoaded(event: NexoItemsLoadedEvent) {
        // scanChunk returns early unless anyLights is set, so the flag is refreshed before
        // anything else. All stored light is then cleared, and the rescan of every loaded chunk
        // runs a tick later.
        CustomBlockLights.refreshAnyLights()
        CustomBlockLights.removeAll()
        SchedulerUtils.syncDelayedTask(1) { Bukkit.getWorlds().forEach { world -> world.loadedChunks.forEach(::scanChunk) } }
    }

    class ChunkSendListener : Listener {

        @EventHandler
        fun onChunkSent(event: PlayerChunkLoadEvent) {
            // This fires for each player a chunk is sent to, so that player receives the light
            // stored for the chunk.
            CustomBlockLights.sendChunk(event.world, ICustomBlockLightManager.packChunkPos(event.chunk.x, event.chunk.z), event.player)
        }
    }

    companion object {

        fun scanChunk(chunk: Chunk) {
            if (!CustomBlockLights.anyLights) return
            val manager = NMSHandlers.handler().customBlockLightManager()

            // The task is tied to the chunk's corner at y 100 and runs two ticks later. For
            // example, chunk (3, -2) uses x 48 and z -32.
            SchedulerUtils.runAtLocationLater(Location(chunk.world, chunk.x.toDouble() * 16, 100.0, chunk.z.toDouble() * 16), 2) {
                // The chunk may have unloaded during the delay, and then the scan is skipped.
                if (!chunk.world.isChunkLoaded(chunk.x, chunk.z)) return@runAtLocationLater

                // Stale sources are cleared before the current blocks are relit, so a block that
                // still has light is sent again after clearing.
                manager.batched(chunk.world) {
                    val chunkKey = ICustomBlockLightManager.packChunkPos(chunk.x, chunk.z)
                    // Clear stored light sources in this chunk that no longer hold a light
                    ICustomBlockLightManager.sourceBlocksInChunk(chunk.world, chunkKey).forEach(CustomBlockLights::clearIfStale)

                    // Each packed position is unpacked against this world, and only blocks whose
                    // mechanic has light get a light packet.
                    for (packed in NMSHandlers.handler().customBlockPositions(chunk)) {
                        val block = WorldScopedPosMap.unpackBlock(chunk.world, packed)
                        CustomBlockLights.lightMechanic(block)?.takeIf(CustomBlockMechanic::hasLight)?.let { manager.sendLightPacket(block, it) }
                    }
                }
            }
        }

    }
}
