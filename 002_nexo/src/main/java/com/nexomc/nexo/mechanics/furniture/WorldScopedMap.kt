package com.nexomc.nexo.mechanics.furniture

import com.nexomc.nexo.utils.VersionUtil
import org.bukkit.entity.Entity
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Concurrent map shaped like a `Map<UUID, V>` but internally bucketed by world so that only entries belonging to the world
 * being iterated/modified are touched.
 */
open class WorldScopedMap<V : Any> {

    /**
     * Outer key is the world uid and inner key the entity uuid. Emptied buckets stay until
     * removeWorld or clear, which is why isEmpty checks every bucket.
     */
    private val worlds = ConcurrentHashMap<UUID, ConcurrentHashMap<UUID, V>>()

    /**
     * `true` when this map currently holds no entities in any world.
     */
    val isEmpty get() = worlds.values.all { it.isEmpty() }

    /**
     * Returns the value stored for [uuid] in [worldUid], or `null` if absent.
     */
    operator fun get(worldUid: UUID, uuid: UUID): V? {
        return worlds[worldUid]?.get(uuid)
    }

    /**
     * Returns the value stored for [entity], or `null` if absent.
     */
    operator fun get(entity: Entity): V? = get(entity.world.uid, entity.uniqueId)

    /**
     * `true` when [entity] is currently recorded (in its own world).
     */
    fun containsKey(entity: Entity): Boolean = get(entity) != null

    /**
     * Stores [value] for [uuid] in [worldUid], returning the previous value (if any).
     */
    open fun put(worldUid: UUID, uuid: UUID, value: V): V? {
        return worlds.computeIfAbsent(worldUid) { ConcurrentHashMap() }.put(uuid, value)
    }

    /**
     * Stores [value] for [entity] in its world, returning the previous value (if any).
     */
    fun put(entity: Entity, value: V): V? = put(entity.world.uid, entity.uniqueId, value)

    /**
     * Stores [value] for [entity] in its world.
     */
    operator fun set(entity: Entity, value: V) {
        put(entity, value)
    }

    /**
     * Removes and returns the value for [uuid] in [worldUid], or `null` if absent.
     */
    open fun remove(worldUid: UUID, uuid: UUID): V? {
        // Plain lookup, so removing from an unknown world creates no empty bucket.
        val bucket = worlds[worldUid] ?: return null
        return bucket.remove(uuid)
    }

    /**
     * Removes and returns the value for [entity], or `null` if absent.
     */
    fun remove(entity: Entity): V? = remove(entity.world.uid, entity.uniqueId)

    /**
     * Removes the entry for [uuid] in [worldUid] **only if** its current value equals [value]. Returns
     * `true` if removed.
     */
    open fun remove(worldUid: UUID, uuid: UUID, value: V): Boolean {
        val bucket = worlds[worldUid] ?: return false
        // Compares with equals and removes atomically; a concurrent replacement makes this return
        // false.
        return bucket.remove(uuid, value)
    }

    /**
     * Conditional removal for [entity] restricted to the given [value] (see the primitive overload).
     */
    fun remove(entity: Entity, value: V): Boolean = remove(entity.world.uid, entity.uniqueId, value)

    /**
     * Returns the existing value for [uuid] in [worldUid] or computes and inserts one via [value].
     * On Folia the insertion is atomic.
     */
    fun getOrPut(worldUid: UUID, uuid: UUID, value: () -> V): V {
        // The world bucket is created even when the entry already exists elsewhere or [value] ends
        // up unused.
        val bucket = worlds.computeIfAbsent(worldUid) { ConcurrentHashMap() }
        return if (VersionUtil.isFoliaServer) {
            // computeIfAbsent runs [value] at most once per absent key and inserts atomically;
            // [value] must not modify this bucket while it runs.
            bucket.computeIfAbsent(uuid) { value() }
        } else {
            // Here read and write are separate steps and [value] runs outside any lock; a value
            // stored by another caller in between is overwritten.
            bucket[uuid] ?: value().also { bucket[uuid] = it }
        }
    }

    /**
     * Returns the existing value for [entity] or computes and inserts one.
     */
    fun getOrPut(entity: Entity, value: () -> V): V = getOrPut(entity.world.uid, entity.uniqueId, value)

    /**
     * Iterates only the entries recorded for [worldUid].
     */
    fun forEachInWorld(worldUid: UUID, action: (UUID, V) -> Unit) {
        worlds[worldUid]?.forEach(action)
    }

    /**
     * Iterates every entry across all worlds.
     */
    fun forEach(action: (UUID, V) -> Unit) {
        // Iteration is weakly consistent: concurrent changes may or may not be seen, and no
        // ConcurrentModificationException is thrown.
        worlds.values.forEach { bucket -> bucket.forEach(action) }
    }

    /**
     * Drops every entry belonging to [worldUid].
     */
    open fun removeWorld(worldUid: UUID) {
        // A later put for this world recreates the bucket.
        worlds.remove(worldUid)
    }

    /**
     * Removes all entries across all worlds.
     */
    open fun clear() = worlds.clear()
}
