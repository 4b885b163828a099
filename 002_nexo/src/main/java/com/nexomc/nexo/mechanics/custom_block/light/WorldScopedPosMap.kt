package com.nexomc.nexo.mechanics.custom_block.light

import com.nexomc.nexo.utils.VersionUtil
import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.block.Block
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * A thread-safe map keyed by a packed block position ([packBlockPos]) instead of a [Block].
 *
 * Entries are partitioned per world, and whole worlds can be disposed at once via [removeWorld].
 * A packed position is turned back into a block with [unpackBlock].
 */
class WorldScopedPosMap<V> {

	companion object {

		fun packBlockPos(block: Block): Long = ICustomBlockLightManager.packBlockPos(block.x, block.y, block.z)

		/** The block at [pos] in [world]. */
		fun unpackBlock(world: World, pos: Long): Block =
			world.getBlockAt(
				ICustomBlockLightManager.unpackX(pos),
				ICustomBlockLightManager.unpackY(pos),
				ICustomBlockLightManager.unpackZ(pos)
			)
	}

	/**
	 * One sub-map per world uid, keyed by the packed block position.
	 */
	private val worlds = ConcurrentHashMap<UUID, ConcurrentHashMap<Long, V>>()

	/**
	 * Null when the world has no entries or the position is absent.
	 */
	operator fun get(worldUid: UUID, pos: Long): V? = worlds[worldUid]?.get(pos)
	operator fun get(block: Block): V? = get(block.world.uid, packBlockPos(block))
	/**
	 * ConcurrentHashMap holds no null values, so a non-null get means the key is present.
	 */
	fun containsKey(block: Block): Boolean = get(block) != null

	/**
	 * Creates the world's sub-map on its first put and returns the previous value.
	 */
	fun put(worldUid: UUID, pos: Long, value: V): V? =
		worlds.computeIfAbsent(worldUid) { ConcurrentHashMap() }.put(pos, value)
	fun put(block: Block, value: V): V? = put(block.world.uid, packBlockPos(block), value)

	/**
	 * The world's sub-map stays in place, even when empty, until removeWorld or clear.
	 */
	fun remove(worldUid: UUID, pos: Long): V? = worlds[worldUid]?.remove(pos)
	fun remove(block: Block): V? = remove(block.world.uid, packBlockPos(block))

	/**
	 * Returns the existing value for [pos] in [worldUid], or computes and stores [value]
	 * if absent. On Folia this is atomic; elsewhere it is a check-then-put.
	 */
	fun getOrPut(worldUid: UUID, pos: Long, value: () -> V) : V =
		worlds.computeIfAbsent(worldUid) { ConcurrentHashMap() }.run {
			if (VersionUtil.isFoliaServer)
				// value() runs inside computeIfAbsent here, so it must not modify this same
				// sub-map.
				computeIfAbsent(pos) { value() }
			else
				get(pos) ?: value().also { put(pos, it) }
		}
	fun getOrPut(block: Block, value: () -> V) = getOrPut(block.world.uid, packBlockPos(block), value)

	/**
	 * Runs [action] for every entry together with its world.
	 * Entries of worlds that are not loaded are skipped.
	 *
	 * Entries are iterated in an unspecified order.
	 */
	fun forEachWorld(action: (world: World, pos: Long, value: V) -> Unit) = worlds.forEach { (worldUid, positions) ->
		val world = Bukkit.getWorld(worldUid) ?: return@forEach
		// ConcurrentHashMap iteration is weakly consistent. Changes made during the loop do not
		// throw and may or may not be seen.
		positions.forEach { (pos, data) -> action(world, pos, data) }
	}

	/** Disposes every entry recorded for the world with uid [worldUid]. */
	fun removeWorld(worldUid: UUID) { worlds.remove(worldUid) }

	/** Disposes every recorded entry. */
	fun clear() { worlds.clear() }
}
