/*
 * Keeps precomputed light fields per world, each stored under an arbitrary owner object, and
 * answers which owners affect a given section, chunk, block or source position. Each Field stores
 * 4-bit light levels over a box, two blocks per byte, and can max-merge them into a 16x16x16
 * section array. put and remove swap fields under a per-world lock and keep five key-to-owner
 * indexes in step with the field map. They return the section keys to refresh. enabled caches the
 * config decision, and reload clears lights sent in the old mode, flips the state, then resends
 * furniture and custom block lights after a delay.
 */
package com.nexomc.nexo.mechanics.light

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.mechanics.custom_block.light.CustomBlockLightListener
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.seats.FurnitureSeat
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.logs.Logs
import it.unimi.dsi.fastutil.longs.LongOpenHashSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.Bukkit
import org.bukkit.entity.ItemDisplay

// Light fields injected into light data, stored per world and keyed by owner,
// with lookup indexes by section, chunk, source position and source chunk.
object InjectedLights {

    // One light source. `packedPos` is the key used in the source index,
    // `clientState` is a lazily set, cached client-side state.
    class LightSource(val x: Int, val y: Int, val z: Int, val level: Int, val emitsWhenSolid: Boolean = false) {
        val packedPos = IFurniturePacketManager.packBlockPos(x, y, z)
        @Volatile var clientState: Any? = null
    }

    /**
     * nibbles holds one level per block of the box from minX to minX+sizeX-1 (and likewise for y
     * and z), with even indexes in the low nibble. sectionKeys and blockedChunks come from the
     * caller, while chunkKeys and sourceChunkKeys are derived in init.
     */
    class Field(
        val sources: List<LightSource>,
        private val minX: Int, private val minY: Int, private val minZ: Int,
        private val sizeX: Int, private val sizeY: Int, private val sizeZ: Int,
        private val nibbles: ByteArray,
        val sectionKeys: LongArray,
        val blockedChunks: LongArray,
    ) {
        val chunkKeys: LongArray
        val sourceChunkKeys: LongArray
        /**
         * Taken with System.nanoTime at construction, so it can only be compared with other
         * nanoTime values and is not a wall clock time.
         */
        val computedAt = System.nanoTime()
        @Volatile var forcedAt: Long = 0

        init {
            // Sections stacked in one column collapse to a single chunk key, e.g. sections (2,0,3)
            // and (2,5,3) both give chunk (2,3).
            chunkKeys = LongOpenHashSet().apply {
                for (section in sectionKeys) add(chunkKeyOfSection(section))
            }.toLongArray()
            sourceChunkKeys = LongOpenHashSet().apply {
                // shr 4 floors toward negative infinity, so x = -1 lands in chunk -1, not 0.
                for (source in sources) add(IFurniturePacketManager.packChunkPos(source.x shr 4, source.z shr 4))
            }.toLongArray()
        }

        fun level(x: Int, y: Int, z: Int): Int {
            val sx = x - minX
            val sy = y - minY
            val sz = z - minZ
            // Blocks outside the box read as 0, which lets litAround probe neighbours without its
            // own bounds checks.
            if (sx !in 0 until sizeX || sy !in 0 until sizeY || sz !in 0 until sizeZ) return 0
            // x varies fastest, then z, then y. With sizeX=3 and sizeZ=4, the offset (1,1,2) gives
            // (1*4+2)*3+1 = 19, which is byte 9, high nibble.
            val index = (sy * sizeZ + sz) * sizeX + sx
            // An odd index shifts by 4 to reach the high nibble. The final and 0xF strips the sign
            // extension that toInt adds to bytes with the top bit set.
            return (nibbles[index shr 1].toInt() shr ((index and 1) shl 2)) and 0xF
        }

        // True if the block or any of its six neighbours is lit by this field.
        fun litAround(x: Int, y: Int, z: Int): Boolean =
            level(x, y, z) > 0
                || level(x + 1, y, z) > 0 || level(x - 1, y, z) > 0
                || level(x, y + 1, z) > 0 || level(x, y - 1, z) > 0
                || level(x, y, z + 1) > 0 || level(x, y, z - 1) > 0

        /**
         * Clips the box to the section and writes its levels into target in section order,
         * returning true if any overlapping block has a level above 0. target needs at least 2048
         * bytes. With no overlap the loops are empty and target is untouched.
         */
        fun writeSection(sectionX: Int, sectionY: Int, sectionZ: Int, target: ByteArray): Boolean {
            val startX = sectionX shl 4
            val startY = sectionY shl 4
            val startZ = sectionZ shl 4
            // Upper bounds are exclusive. A box with minX=10 and sizeX=20 covers 10..29, so in
            // section 1 (16..31) it gives x0=16 and x1=30.
            val x0 = maxOf(minX, startX); val x1 = minOf(minX + sizeX, startX + 16)
            val y0 = maxOf(minY, startY); val y1 = minOf(minY + sizeY, startY + 16)
            val z0 = maxOf(minZ, startZ); val z1 = minOf(minZ + sizeZ, startZ + 16)
            var lit = false
            for (y in y0 until y1) for (z in z0 until z1) for (x in x0 until x1) {
                val level = level(x, y, z)
                if (level == 0) continue
                lit = true
                // The local index is y*256 + z*16 + x. Taking and 15 also works for negative
                // coordinates, e.g. x = -3 gives 13.
                val index = ((y and 15) shl 8) or ((z and 15) shl 4) or (x and 15)
                val shift = (index and 1) shl 2
                val byte = index shr 1
                val current = target[byte].toInt()
                // The level is only raised, never lowered, so overlapping fields combine by
                // maximum rather than by sum.
                if (level > ((current shr shift) and 0xF)) {
                    // Clears just this nibble, then ORs in the new level, leaving the neighbouring
                    // block in the same byte intact.
                    target[byte] = ((current and (0xF shl shift).inv()) or (level shl shift)).toByte()
                }
            }
            return lit
        }

        /**
         * Ignores y. Without a source in the chunk, the box is widened by one block on x and z
         * before the overlap test. So minX=30 with sizeX=2 (blocks 30..31) still touches chunk 2,
         * which starts at 32.
         */
        fun touchesChunk(chunkX: Int, chunkZ: Int): Boolean {
            val startX = chunkX shl 4
            val startZ = chunkZ shl 4
            // Checked first, so a source inside the chunk counts even when the box is empty.
            if (sources.any { it.x shr 4 == chunkX && it.z shr 4 == chunkZ }) return true
            if (sizeX <= 0) return false
            return minX - 1 < startX + 16 && minX + sizeX + 1 > startX
                && minZ - 1 < startZ + 16 && minZ + sizeZ + 1 > startZ
        }

        /**
         * Compares only the box and the levels. Sources, sectionKeys and blockedChunks are
         * ignored, so fields with different sources but identical light count as the same.
         */
        fun sameLightAs(other: Field?): Boolean =
            other != null
                && other.minX == minX && other.minY == minY && other.minZ == minZ
                && other.sizeX == sizeX && other.sizeY == sizeY && other.sizeZ == sizeZ
                && other.nibbles.contentEquals(nibbles)
    }

    // Per-world locks guard writes to the field map and the indexes below.
    private val locks = ConcurrentHashMap<UUID, Any>()
    /**
     * World to owner to field. Owners are map keys, so their equals and hashCode decide identity.
     */
    private val fields = ConcurrentHashMap<UUID, ConcurrentHashMap<Any, Field>>()
    /**
     * Each index maps world, then packed key, to the set of owners. This one is keyed by section;
     * the next ones are keyed by the chunks of those sections, the source positions, the
     * blockedChunks and the chunks holding a source.
     */
    private val sectionOwners = ConcurrentHashMap<UUID, ConcurrentHashMap<Long, MutableSet<Any>>>()
    private val chunkOwners = ConcurrentHashMap<UUID, ConcurrentHashMap<Long, MutableSet<Any>>>()
    private val sourceOwners = ConcurrentHashMap<UUID, ConcurrentHashMap<Long, MutableSet<Any>>>()
    private val waitingOwners = ConcurrentHashMap<UUID, ConcurrentHashMap<Long, MutableSet<Any>>>()
    private val sourceChunkOwners = ConcurrentHashMap<UUID, ConcurrentHashMap<Long, MutableSet<Any>>>()

    /**
     * Section coordinates are packed the same way as block positions, so the unpack helpers below
     * recover them.
     */
    fun sectionKey(sectionX: Int, sectionY: Int, sectionZ: Int) =
        IFurniturePacketManager.packBlockPos(sectionX, sectionY, sectionZ)
    /**
     * Drops the section's y, since a chunk key covers the whole column.
     */
    fun chunkKeyOfSection(sectionKey: Long) = IFurniturePacketManager.packChunkPos(sectionX(sectionKey), sectionZ(sectionKey))
    fun sectionX(sectionKey: Long) = IFurniturePacketManager.unpackX(sectionKey)
    fun sectionY(sectionKey: Long) = IFurniturePacketManager.unpackY(sectionKey)
    fun sectionZ(sectionKey: Long) = IFurniturePacketManager.unpackZ(sectionKey)

    fun field(worldUid: UUID, owner: Any): Field? = fields[worldUid]?.get(owner)

    /**
     * Created on first use. removeWorld drops it, so a later put gets a fresh lock object.
     */
    private fun lock(worldUid: UUID) = locks.computeIfAbsent(worldUid) { Any() }

    // returns the sections covered by the new field and by the one it replaced
    fun put(worldUid: UUID, owner: Any, field: Field): LongOpenHashSet {
        // fields of worlds that are not loaded are not indexed
        if (Bukkit.getWorld(worldUid) == null) return LongOpenHashSet()
        // The loaded-world check runs before the lock is taken, and the swap runs inside it.
        synchronized(lock(worldUid)) { return swap(worldUid, owner, field) }
    }

    private fun swap(worldUid: UUID, owner: Any, field: Field): LongOpenHashSet {
        // The new field is indexed before the old one is unindexed, and unindex skips keys the new
        // field also has. This way the owner never disappears from a key that both fields share.
        val old = fields.computeIfAbsent(worldUid) { ConcurrentHashMap() }.put(owner, field)
        index(worldUid, owner, field)
        if (old != null) unindex(worldUid, owner, old, field)
        // With old sections {A,B} and new sections {B,C}, only A is unindexed, and {A,B,C} is
        // returned so every affected section can be refreshed.
        return LongOpenHashSet(field.sectionKeys).apply {
            if (old != null) for (key in old.sectionKeys) add(key)
        }
    }

    fun remove(worldUid: UUID, owner: Any): LongOpenHashSet {
        // A world with no lock has nothing stored, so this returns early without creating a lock.
        val lock = locks[worldUid] ?: return LongOpenHashSet()
        synchronized(lock) {
            val old = fields[worldUid]?.remove(owner) ?: return LongOpenHashSet()
            // Passing null as kept removes the owner from every key of the old field.
            unindex(worldUid, owner, old, null)
            return LongOpenHashSet(old.sectionKeys)
        }
    }

    private fun index(worldUid: UUID, owner: Any, field: Field) {
        addAll(sectionOwners, worldUid, field.sectionKeys, owner)
        addAll(chunkOwners, worldUid, field.chunkKeys, owner)
        addAll(sourceOwners, worldUid, field.sources.map { it.packedPos }.toLongArray(), owner)
        addAll(waitingOwners, worldUid, field.blockedChunks, owner)
        addAll(sourceChunkOwners, worldUid, field.sourceChunkKeys, owner)
    }

    private fun unindex(worldUid: UUID, owner: Any, old: Field, kept: Field?) {
        removeAll(sectionOwners, worldUid, old.sectionKeys, kept?.sectionKeys, owner)
        removeAll(chunkOwners, worldUid, old.chunkKeys, kept?.chunkKeys, owner)
        removeAll(
            sourceOwners, worldUid,
            old.sources.map { it.packedPos }.toLongArray(),
            kept?.sources?.map { it.packedPos }?.toLongArray(),
            owner,
        )
        removeAll(waitingOwners, worldUid, old.blockedChunks, kept?.blockedChunks, owner)
        removeAll(sourceChunkOwners, worldUid, old.sourceChunkKeys, kept?.sourceChunkKeys, owner)
    }

    private fun addAll(
        index: ConcurrentHashMap<UUID, ConcurrentHashMap<Long, MutableSet<Any>>>,
        worldUid: UUID,
        keys: LongArray,
        owner: Any,
    ) {
        if (keys.isEmpty()) return
        val worldIndex = index.computeIfAbsent(worldUid) { ConcurrentHashMap() }
        for (key in keys) worldIndex.computeIfAbsent(key) { ConcurrentHashMap.newKeySet() }.add(owner)
    }

    private fun removeAll(
        index: ConcurrentHashMap<UUID, ConcurrentHashMap<Long, MutableSet<Any>>>,
        worldUid: UUID,
        keys: LongArray,
        keep: LongArray?,
        owner: Any,
    ) {
        val worldIndex = index[worldUid] ?: return
        // The keys to keep go into a hash set so each membership check is constant time.
        val kept = keep?.let { LongOpenHashSet(it) }
        for (key in keys) {
            if (kept != null && kept.contains(key)) continue
            // Returning null from computeIfPresent drops the key atomically once its last owner
            // leaves, so this path leaves no empty sets behind.
            worldIndex.computeIfPresent(key) { _, owners ->
                owners.remove(owner)
                owners.ifEmpty { null }
            }
        }
    }

    /**
     * A CopyOnWriteArrayList lets listeners register while a removal is iterating the list.
     */
    private val worldRemovalListeners = CopyOnWriteArrayList<(UUID) -> Unit>()
    fun onRemoveWorld(listener: (UUID) -> Unit) { worldRemovalListeners.add(listener) }
    fun removeWorld(worldUid: UUID) {
        synchronized(lock(worldUid)) {
            // Drops every map for the world in one step without cleaning up owner by owner, and
            // returns no section keys.
            fields.remove(worldUid)
            sectionOwners.remove(worldUid)
            chunkOwners.remove(worldUid)
            sourceOwners.remove(worldUid)
            waitingOwners.remove(worldUid)
            sourceChunkOwners.remove(worldUid)
            locks.remove(worldUid)
        }
        // Listeners run in registration order, after the lock is released.
        for (listener in worldRemovalListeners) listener(worldUid)
    }

    fun removeOwners(worldUid: UUID, predicate: (Any) -> Boolean) {
        // The owner list is a snapshot, and each remove takes the lock separately. The batch is
        // not atomic, and the returned section keys are discarded.
        owners(worldUid).filter(predicate).forEach { remove(worldUid, it) }
    }

    fun owners(worldUid: UUID): List<Any> =
        fields[worldUid]?.keys?.toList() ?: emptyList()

    fun hasChunk(worldUid: UUID, chunkKey: Long): Boolean =
        chunkOwners[worldUid]?.get(chunkKey)?.isNotEmpty() == true

    fun hasSource(worldUid: UUID, packedPos: Long): Boolean =
        sourceOwners[worldUid]?.get(packedPos)?.isNotEmpty() == true

    /**
     * toSet copies the owners, so callers can iterate while the index keeps changing.
     */
    fun ownersWithSource(worldUid: UUID, packedPos: Long): Set<Any> =
        sourceOwners[worldUid]?.get(packedPos)?.toSet() ?: emptySet()

    // owners with at least one source inside the given chunk
    fun ownersWithSourceIn(worldUid: UUID, chunkKey: Long): Set<Any> =
        sourceChunkOwners[worldUid]?.get(chunkKey)?.toSet() ?: emptySet()

    /**
     * Owners whose blockedChunks include this chunk.
     */
    fun ownersWaitingOn(worldUid: UUID, chunkKey: Long): Set<Any> =
        waitingOwners[worldUid]?.get(chunkKey)?.toSet() ?: emptySet()

    // owners with sources in the chunk or one of its eight neighbours whose
    // field reaches into the chunk
    fun ownersTouchingChunk(worldUid: UUID, chunkX: Int, chunkZ: Int): Set<Any> {
        val bySource = sourceChunkOwners[worldUid] ?: return emptySet()
        if (bySource.isEmpty()) return emptySet()
        val worldFields = fields[worldUid] ?: return emptySet()
        val result = HashSet<Any>()
        // Nine source-chunk lookups are made. An owner with sources in several of them is tested
        // again each time, but the HashSet keeps it only once.
        for (dx in -1..1) for (dz in -1..1) {
            val owners = bySource[IFurniturePacketManager.packChunkPos(chunkX + dx, chunkZ + dz)] ?: continue
            for (owner in owners) {
                val field = worldFields[owner] ?: continue
                if (field.touchesChunk(chunkX, chunkZ)) result.add(owner)
            }
        }
        return result
    }

    // owners whose field lights the block or one of its six neighbours,
    // looked up only through the sections those seven blocks fall in
    fun ownersAround(worldUid: UUID, x: Int, y: Int, z: Int): Set<Any> {
        val worldSections = sectionOwners[worldUid] ?: return emptySet()
        if (worldSections.isEmpty()) return emptySet()
        val worldFields = fields[worldUid] ?: return emptySet()
        // The seven keys repeat when the block is not on a section edge. For example, (5,5,5)
        // yields the same key seven times, so that owner set is scanned repeatedly while result
        // stays deduplicated.
        val keys = longArrayOf(
            sectionKey(x shr 4, y shr 4, z shr 4),
            sectionKey((x + 1) shr 4, y shr 4, z shr 4),
            sectionKey((x - 1) shr 4, y shr 4, z shr 4),
            sectionKey(x shr 4, (y + 1) shr 4, z shr 4),
            sectionKey(x shr 4, (y - 1) shr 4, z shr 4),
            sectionKey(x shr 4, y shr 4, (z + 1) shr 4),
            sectionKey(x shr 4, y shr 4, (z - 1) shr 4),
        )
        // Cheap exit before a result set is allocated.
        if (keys.none { worldSections.containsKey(it) }) return emptySet()
        val result = HashSet<Any>()
        for (key in keys) {
            val owners = worldSections[key] ?: continue
            for (owner in owners) if (worldFields[owner]?.litAround(x, y, z) == true) result.add(owner)
        }
        return result
    }

    fun sectionLight(worldUid: UUID, sectionKey: Long): ByteArray? {
        // Returns null when no owner is indexed for the section, and also when every overlapping
        // level is 0.
        val owners = sectionOwners[worldUid]?.get(sectionKey)?.takeIf { it.isNotEmpty() } ?: return null
        val worldFields = fields[worldUid] ?: return null
        // 2048 bytes hold 4096 nibbles, one per block of a 16x16x16 section.
        val result = ByteArray(2048)
        var lit = false
        for (owner in owners) {
            val field = worldFields[owner] ?: continue
            if (field.writeSection(sectionX(sectionKey), sectionY(sectionKey), sectionZ(sectionKey), result)) lit = true
        }
        return if (lit) result else null
    }

    /**
     * Takes the maximum of each nibble in place. other must be at least as long as target. For
     * example, 0x3A with 0x51 gives low max(A,1)=A and high max(3,5)=5, so 0x5A.
     */
    fun maxNibbles(target: ByteArray, other: ByteArray) {
        for (index in target.indices) {
            val a = target[index].toInt()
            val b = other[index].toInt()
            if (a == b) continue
            val low = maxOf(a and 0xF, b and 0xF)
            // Infix calls bind left to right, so this is (a shr 4) and 0xF, which also strips the
            // sign of negative bytes.
            val high = maxOf(a shr 4 and 0xF, b shr 4 and 0xF)
            target[index] = ((high shl 4) or low).toByte()
        }
    }

    /**
     * Stays null until enabled is first read, then caches the result until reload sets it.
     */
    @Volatile private var state: Boolean? = null
    val enabled: Boolean get() = state ?: configured().also { state = it }

    /**
     * Returns false when the setting is off, or when netty injection is disabled, which also logs
     * a warning.
     */
    private fun configured(): Boolean {
        if (!Settings.LIGHT_DATA_INJECTION.toBool()) return false
        // light data injection needs netty injection
        if (Settings.DISABLE_NETTY_INJECT.toBool()) {
            Logs.logWarn("Experimental.light_data_injection needs netty-injection, falling back to light blocks")
            return false
        }
        return true
    }

    private const val MODE_SWITCH_DELAY = 10L

    fun reload() {
        val next = configured()
        // Reading enabled may itself call configured if the state was never read before.
        val previous = enabled
        if (next == previous) return
        // The first registered FurnitureFactory. When there is none, the furniture steps are
        // skipped through the null checks.
        val factory = MechanicsManager.FACTORIES_BY_MECHANIC_ID.values.filterIsInstance<FurnitureFactory>().firstOrNull()
        val furniture = factory?.packetManager()
        val customBlocks = NMSHandlers.handler().customBlockLightManager()
        // clear the lights sent in the previous mode before switching
        furniture?.clearAllLights(previous)
        customBlocks.clearAllLights(previous)
        // The state is switched after clearing and before the delayed resend, so the resend works
        // in the new mode.
        state = next
        // resend furniture lights and rescan custom block chunks in the new mode
        SchedulerUtils.syncDelayedTask(MODE_SWITCH_DELAY) {
            SchedulerUtils.runAtWorldEntities<ItemDisplay> { entity ->
                if (FurnitureSeat.isSeat(entity) || FurnitureBed.isBed(entity)) return@runAtWorldEntities
                val mechanic = NexoFurniture.furnitureMechanic(entity) ?: return@runAtWorldEntities
                val factory = MechanicsManager.FACTORIES_BY_MECHANIC_ID.values.filterIsInstance<FurnitureFactory>().firstOrNull()
                val manager = factory?.packetManager() ?: return@runAtWorldEntities
                manager.sendLightMechanicPacket(entity, mechanic)
            }
            // Every loaded chunk of every world is rescanned for custom block lights.
            for (world in Bukkit.getWorlds()) for (chunk in world.loadedChunks) CustomBlockLightListener.scanChunk(chunk)
        }
    }
}
