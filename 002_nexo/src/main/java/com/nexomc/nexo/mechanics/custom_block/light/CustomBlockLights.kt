package com.nexomc.nexo.mechanics.custom_block.light

import com.jeff_media.morepersistentdatatypes.DataType
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoBlocks
import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import com.nexomc.nexo.mechanics.custom_block.CustomBlockRegistry
import com.nexomc.nexo.mechanics.custom_block.noteblock.NoteBlockMechanic
import com.nexomc.nexo.mechanics.light.InjectedLights
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.SchedulerUtils
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Player

/**
 * Lifecycle & query surface for Nexo custom block lights. Backends ([ICustomBlockLightManager]) handle
 * packet delivery; this object orchestrates them: (re)compute calls, removal, batched placement,
 * and per-player refresh for move / break / late join.
 */
object CustomBlockLights {
    val LIGHT_TOGGLE_KEY = NamespacedKey(NexoPlugin.instance(), "custom_block_light")
    val LIGHT_SOURCE_KEY = NamespacedKey(NexoPlugin.instance(), "custom_block_light_source")

    /** Whether any registered custom block emits light — refresh/recompute hooks early-out when false. */
    var anyLights = false
        private set

    /** Item ids used as the toggled variant of some light block. */
    var toggledBlockIds: Set<String> = emptySet()
        private set

    /**
     * Recomputes [anyLights] and [toggledBlockIds] from the registered custom blocks. Mechanics whose
     * [CustomBlockMechanic.toggledBlock] failed validation (see [ToggledBlock.validatePending]) get it cleared.
     */
    fun refreshAnyLights() {
        val mechanics = CustomBlockRegistry.types.flatMap { type ->
            type.factory()?.let { factory -> factory.items().mapNotNull { id -> factory.getMechanic(id) as? CustomBlockMechanic } } ?: emptyList()
        }
        // validatePending runs before toggledBlockIds is rebuilt, so ids that failed validation
        // are never collected as toggled variants.
        ToggledBlock.validatePending().let { invalid ->
            mechanics.filter { invalid.contains(it.itemID) }
                .forEach { it.toggledBlock = null }
        }
        anyLights = mechanics.any { it.hasLight() }
        toggledBlockIds = mechanics.mapNotNullTo(mutableSetOf()) { it.toggledBlock }
    }

    /**
     * Re-resolved from the NMS handler on every access. Callers that use it several times keep a
     * local copy.
     */
    private val manager get() = NMSHandlers.handler().customBlockLightManager()

    fun place(block: Block, mechanic: CustomBlockMechanic) {
        val manager = manager
        manager.batched(block.world) {
            // Clear any existing entry for this block before sending, so re-placing over a lit
            // block does not leave the old light positions behind.
            if (ICustomBlockLightManager.lightPositionMap.containsKey(block) || ICustomBlockLightManager.lightSendPacketMap.containsKey(block)) manager.removeLightPacket(block, null)
            val lightMechanic = lightOwner(mechanic)
            if (lightMechanic.hasLight()) manager.sendLightPacket(block, lightMechanic)
        }
    }

    fun remove(block: Block, mechanic: CustomBlockMechanic) {
        val lightMechanic = lightOwner(mechanic)
        if (lightMechanic.hasLight() || ICustomBlockLightManager.lightPositionMap.containsKey(block)) {
            manager.removeLightPacket(block, lightMechanic)
        }

        // Only toggleable lights or toggled variants carry the toggle and source keys. Other
        // blocks skip the persistent data access.
        if (!lightMechanic.light.toggleable && mechanic.itemID !in toggledBlockIds) return
        BlockHelpers.getPersistentDataContainer(block).apply {
            remove(LIGHT_TOGGLE_KEY)
            remove(LIGHT_SOURCE_KEY)
        }
    }

    fun removeAll() = manager.let { manager ->
        ICustomBlockLightManager.lightPositionMap.forEachWorld { world, source, _ ->
            val block = WorldScopedPosMap.unpackBlock(world, source)
            // Each removal is scheduled at the block's own location rather than run inline for
            // every world at once.
            SchedulerUtils.foliaScheduler.runAtLocation(block.location) {
                manager.removeLightPacket(block, lightMechanic(block))
                ICustomBlockLightManager.removeSource(world.uid, source)
            }
        }
    }

    // ---- piston relocation ---------------------------------------------------------------------
    // drops the cached light of a block that is being moved by a piston.
    fun clearMoved(block: Block) {
        if (!ICustomBlockLightManager.lightPositionMap.containsKey(block)) return
        manager.removeLightPacket(block, lightMechanic(block))
    }

    // relights a moved block once it is no longer a moving piston (retried each tick), then re-lights neighbours.
    fun relightMoved(block: Block, retries: Int = 5) {
        if (!anyLights) return
        // Rescheduled one tick at a time, at most retries times. Once retries reach 0, the block
        // is relit even if it is still a moving piston.
        if (block.type == Material.MOVING_PISTON && retries > 0) {
            SchedulerUtils.runAtLocationLater(block.location, 1L) { relightMoved(block, retries - 1) }
            return
        }
        lightMechanic(block)?.let { if (isLit(block, it)) manager.sendLightPacket(block, it) }
        recomputeAround(block)
    }

    // recompute cached neighbouring lights whose emission may now reach [block].
    fun recomputeAround(block: Block) {
        if (!anyLights) return
        manager.run {
            CustomBlockLight.FACES.forEach {
                val sourceBlock = block.getRelative(it)
                if (!ICustomBlockLightManager.lightPositionMap.containsKey(sourceBlock)) return@forEach
                SchedulerUtils.foliaScheduler.runAtLocation(sourceBlock.location) {
                    // The neighbour may have stopped being a light source since it was cached. In
                    // that case it is cleared instead of relit.
                    if (clearIfStale(sourceBlock)) return@runAtLocation
                    val lightMechanic = lightMechanic(sourceBlock)
                    if (lightMechanic?.hasLight() == true) {
                        // Drop the cached positions and the sent-packet record first, so
                        // sendLightPacket recomputes the spread instead of reusing the old result.
                        ICustomBlockLightManager.removeLightLocations(sourceBlock.world.uid, ICustomBlockLightManager.packBlockPos(sourceBlock.x, sourceBlock.y, sourceBlock.z))
                        ICustomBlockLightManager.lightSendPacketMap.remove(sourceBlock)
                        sendLightPacket(sourceBlock, lightMechanic)
                    }
                }
            }
        }
    }

    // drop a stale custom-light entry whose block is no longer a light source. returns whether it cleared.
    fun clearIfStale(block: Block): Boolean {
        if (!ICustomBlockLightManager.lightPositionMap.containsKey(block)) return false
        // keep the entry while the block still resolves to a mechanic with light
        if (lightMechanic(block)?.hasLight() == true) return false
        manager.removeLightPacket(block, null)
        return true
    }

    // deliver every cached light source inside a single chunk to one player.
    fun sendChunk(world: World, chunkKey: Long, player: Player) {
        if (!anyLights) return
        val manager = manager
        ICustomBlockLightManager.sourceBlocksInChunk(world, chunkKey).forEach { block ->
            SchedulerUtils.foliaScheduler.runAtLocation(block.location) {
                if (clearIfStale(block)) return@runAtLocation
                val lightMechanic = lightMechanic(block) ?: return@runAtLocation
                manager.sendLightPacket(block, lightMechanic, player)
            }
        }
    }

    // re-evaluate the cached lights reaching a single position for one player.
    // skipped when InjectedLights is enabled or the plugin is disabled.
    fun refreshLightAt(world: World, packed: Long, player: Player) {
        if (!anyLights || InjectedLights.enabled || !NexoPlugin.instance().isEnabled) return
        // A missing or empty source set for this position means there is nothing to refresh.
        val sources = ICustomBlockLightManager.lightReverseMap[world.uid]?.get(packed)?.takeIf { !it.isEmpty() } ?: return
        sources.forEach { refreshSource(world, it, packed, player, alwaysSend = true) }
    }

    // when a position freed up, refresh cached lights of directly adjacent sources for one player.
    // skipped when InjectedLights is enabled or the plugin is disabled.
    fun refreshFreedAt(world: World, packed: Long, player: Player) {
        if (!anyLights || InjectedLights.enabled || !NexoPlugin.instance().isEnabled) return
        val px = ICustomBlockLightManager.unpackX(packed)
        val py = ICustomBlockLightManager.unpackY(packed)
        val pz = ICustomBlockLightManager.unpackZ(packed)
        for (face in CustomBlockLight.FACES) {
            val sourcePos = ICustomBlockLightManager.packBlockPos(px + face.modX, py + face.modY, pz + face.modZ)
            // Only adjacent positions that are themselves cached light sources are refreshed.
            if (ICustomBlockLightManager.lightPositionMap.get(world.uid, sourcePos) == null) continue
            refreshSource(world, sourcePos, packed, player, alwaysSend = false)
        }
    }

    // per-player refresh of one cached source at position `packed`. outdated entries are dropped first;
    // without alwaysSend the light is only sent when the entry was outdated or the position is tracked.
    private fun refreshSource(world: World, sourcePos: Long, packed: Long, player: Player, alwaysSend: Boolean) {
        val px = ICustomBlockLightManager.unpackX(packed)
        val py = ICustomBlockLightManager.unpackY(packed)
        val pz = ICustomBlockLightManager.unpackZ(packed)
        val sAnchor = Location(world, ICustomBlockLightManager.unpackX(sourcePos).toDouble(), ICustomBlockLightManager.unpackY(sourcePos).toDouble(), ICustomBlockLightManager.unpackZ(sourcePos).toDouble())
        SchedulerUtils.foliaScheduler.runAtLocation(sAnchor) {
            val source = sAnchor.block
            if (clearIfStale(source)) return@runAtLocation
            val sourceMech = lightMechanic(source) ?: return@runAtLocation
            val levels = ICustomBlockLightManager.lightPositionMap.get(source)
            val tracked = levels?.firstOrNull { it.x == px && it.y == py && it.z == pz }
            val target = world.getBlockAt(px, py, pz)
            val airFreed = CustomBlockLight.isFree(target)
            // a tracked position is outdated once it is no longer free or its waterlogging changed
            val stale = if (tracked != null) !airFreed || tracked.lightData.isWaterlogged != (target.type == Material.WATER) else airFreed
            if (stale) {
                ICustomBlockLightManager.removeLightLocations(world.uid, sourcePos)
                ICustomBlockLightManager.lightSendPacketMap.remove(source)
            }
            if (!alwaysSend && !stale && tracked == null) return@runAtLocation
            // Block to chunk coordinates by arithmetic shift, e.g. x = 37 gives chunk 2 and x = -1
            // gives chunk -1, so negative coordinates round down.
            if (player !in world.getPlayersSeeingChunk(px shr 4, pz shr 4)) return@runAtLocation
            manager.sendLightPacket(source, sourceMech, player)
        }
    }

    // directional note blocks use the light of their parent mechanic.
    fun lightOwner(mechanic: CustomBlockMechanic): CustomBlockMechanic =
        (mechanic as? NoteBlockMechanic)?.directional?.parentMechanic ?: mechanic

    // the mechanic providing the light of a placed block. a toggled variant resolves to the block
    // stored as its light source, falling back to its own mechanic.
    fun lightMechanic(block: Block): CustomBlockMechanic? {
        val mechanic = NexoBlocks.customBlockMechanic(block)?.let { lightOwner(it) } ?: return null
        // A toggled variant uses the mechanic stored under LIGHT_SOURCE_KEY. It falls back to its
        // own mechanic when nothing is stored or the id no longer resolves.
        return if (mechanic.itemID in toggledBlockIds) {
            BlockHelpers.getPersistentDataContainer(block).get(LIGHT_SOURCE_KEY, DataType.STRING)
                ?.let { CustomBlockRegistry.getMechanic(it) } ?: mechanic
        } else mechanic
    }

    /**
     * Blocks without a light mechanic, or with an empty light, are never toggleable.
     */
    fun canToggle(block: Block) = lightMechanic(block)?.light?.takeUnless { it.isEmpty() }?.toggleable ?: false

    // light toggling
    fun lightState(block: Block): Boolean {
        val mechanic = lightMechanic(block)?.light?.takeUnless { it.isEmpty() } ?: return false
        // A missing toggle key counts as lit, so freshly placed blocks start on.
        return BlockHelpers.getPersistentDataContainer(block).getOrDefault(LIGHT_TOGGLE_KEY, DataType.BOOLEAN, true)
    }

    fun isLit(block: Block, mechanic: CustomBlockMechanic) = !mechanic.light.isEmpty() && (!mechanic.light.toggleable || lightState(block))

    @JvmOverloads
    fun toggleLight(block: Block, state: Boolean? = null): Boolean {
        val mechanic = lightMechanic(block) ?: return false
        if (mechanic.light.isEmpty()) return false
        if (!mechanic.light.toggleable) return false

        val pdc = BlockHelpers.getPersistentDataContainer(block)
        val newState = state ?: !pdc.getOrDefault(LIGHT_TOGGLE_KEY, DataType.BOOLEAN, true)
        val manager = manager
        manager.batched(block.world) {
            // Remove the current light before writing the new state and swapping the model. The
            // light is only re-sent after the swap, and only when turning on.
            manager.removeLightPacket(block, mechanic)
            pdc.set(LIGHT_TOGGLE_KEY, DataType.BOOLEAN, newState)
            swapModel(block, mechanic, newState)
            if (newState) manager.sendLightPacket(block, mechanic)
        }
        return newState
    }

    // swaps the block to its toggled variant when turned off (remembering the source id) and back when turned on
    private fun swapModel(block: Block, mechanic: CustomBlockMechanic, lightOn: Boolean) {
        val pdc = BlockHelpers.getPersistentDataContainer(block)
        // Turning off targets the configured toggled block. Turning on targets the stored source
        // id. If either is missing or has no block data, nothing changes, including the stored
        // state of the source key.
        val targetId = (if (!lightOn) mechanic.toggledBlock else pdc.get(LIGHT_SOURCE_KEY, DataType.STRING)) ?: return
        val blockData = NexoBlocks.blockData(targetId) ?: return
        // Store the original id before swapping, so lightMechanic resolves the toggled variant
        // back to the light it came from.
        if (!lightOn) pdc.set(LIGHT_SOURCE_KEY, DataType.STRING, mechanic.itemID)
        else pdc.remove(LIGHT_SOURCE_KEY)
        // Set with physics disabled, so neighbours get no physics update from the swap.
        block.setBlockData(blockData, false)
    }
}
