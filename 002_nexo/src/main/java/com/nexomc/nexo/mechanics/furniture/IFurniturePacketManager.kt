package com.nexomc.nexo.mechanics.furniture

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.mechanics.furniture.hitbox.BarrierHitbox
import com.nexomc.nexo.mechanics.furniture.hitbox.FastUtilHitboxMap
import com.nexomc.nexo.mechanics.furniture.preview.FurniturePreview
import com.nexomc.nexo.mechanics.light.LightBlock
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Entity
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.util.Vector
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends the client-side parts of furniture (display metadata, hitbox entities, barrier and light
 * blocks, placement previews) through a server version's packets. Every member does nothing by
 * default, which is what a server without a version module gets.
 */
interface IFurniturePacketManager {

    /** The entity of that id in any world, or null. */
    fun getEntity(entityId: Int): Entity? = null

    // Each part is sent to (or removed from) every player tracking the furniture, or to one player.
    fun sendFurnitureMetadataPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {}
    fun sendFurnitureMetadataPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {}

    fun sendHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {}
    fun sendHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {}
    fun removeHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {}
    fun removeHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {}

    fun sendBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {}
    fun sendBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {}
    fun removeBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {}
    fun removeBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {}

    fun sendLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {}
    fun sendLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {}
    fun removeLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {}
    fun removeLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {}

    /** Removes the light blocks sent for [baseEntity] and sends those of its current state. */
    fun refreshLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        removeLightMechanicPacket(baseEntity, mechanic)
        sendLightMechanicPacket(baseEntity, mechanic)
    }

    /** Clears every furniture light sent so far; [injected] tells how they were sent. */
    fun clearAllLights(injected: Boolean) {}

    fun sendFurniturePreviewPacket(preview: FurniturePreview, spawn: Boolean) {}
    fun removeFurniturePreviewPacket(preview: FurniturePreview) {}

    /** The furniture whose hitbox [player] looks at, if any. */
    fun findTargetFurnitureHitbox(player: Player): ItemDisplay? = null

    /** Removes every furniture's hitbox entities, barriers and lights from the players and forgets what was sent for them. */
    fun removeAllFurniturePackets() {
        val sent = barrierHitboxPositionMap.keys + lightPositionMap.keys + interactionHitboxIdMap.keys + shulkerHitboxIdMap.keys + ghastHitboxIdMap.keys
        for (uuid in sent) {
            val baseEntity = Bukkit.getEntity(uuid) as? ItemDisplay ?: continue
            val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: continue
            removeHitboxEntityPacket(baseEntity, mechanic)
            removeBarrierHitboxPacket(baseEntity, mechanic)
            removeLightMechanicPacket(baseEntity, mechanic)
        }
        listOf<MutableMap<UUID, *>>(barrierHitboxPositionMap, barrierHitboxLocationMap, lightPositionMap, lightLocationMap, interactionHitboxIdMap,
            shulkerHitboxIdMap, ghastHitboxIdMap, interactionHitboxPacketMap, shulkerHitboxPacketMap, ghastHitboxPacketMap).forEach { it.clear() }
    }

    companion object {
        /** Barrier blocks of each furniture by base-entity UUID, as offsets and as locations. */
        val barrierHitboxPositionMap = ConcurrentHashMap<UUID, Array<BarrierHitbox>>()
        val barrierHitboxLocationMap = ConcurrentHashMap<UUID, Array<Location>>()

        /** Light blocks of each furniture by base-entity UUID. */
        val lightPositionMap = ConcurrentHashMap<UUID, Array<LightBlock>>()
        val lightLocationMap = ConcurrentHashMap<UUID, Array<Location>>()

        val furnitureBaseMap = WorldScopedMap<FurnitureBaseEntity>()

        /** Hitbox entity ids of each furniture by base-entity UUID, and the packets sent for them. */
        val interactionHitboxIdMap = FastUtilHitboxMap()
        val shulkerHitboxIdMap = FastUtilHitboxMap()
        val ghastHitboxIdMap = FastUtilHitboxMap()
        val interactionHitboxPacketMap = ConcurrentHashMap<UUID, Array<out IFurniturePacket>>()
        val shulkerHitboxPacketMap = ConcurrentHashMap<UUID, Array<out IFurniturePacket>>()
        val ghastHitboxPacketMap = ConcurrentHashMap<UUID, Array<out IFurniturePacket>>()

        /** What a removed barrier or light block shows again: air, or water where it was waterlogged. */
        val AIR_DATA: BlockData by lazy { Bukkit.createBlockData(Material.AIR) }
        val WATER_DATA: BlockData by lazy { Bukkit.createBlockData(Material.WATER) }

        /** The base-entity UUID of each hitbox entity id. */
        private val hitboxBaseByEntityId = Int2ObjectOpenHashMap<UUID>()

        fun addHitboxToReverseMap(baseUuid: UUID, hitbox: FurnitureHitboxEntity) = synchronized(hitboxBaseByEntityId) {
            for (id in hitbox.entityIds.toIntArray()) hitboxBaseByEntityId.put(id, baseUuid)
        }

        fun removeHitboxFromReverseMap(baseUuid: UUID, hitbox: FurnitureHitboxEntity) = synchronized(hitboxBaseByEntityId) {
            for (id in hitbox.entityIds.toIntArray()) if (hitboxBaseByEntityId.get(id) == baseUuid) hitboxBaseByEntityId.remove(id)
        }

        /** The furniture a hitbox entity of that id belongs to. */
        fun mechanicFromHitbox(entityId: Int): FurnitureMechanic? {
            val baseUuid = synchronized(hitboxBaseByEntityId) { hitboxBaseByEntityId.get(entityId) } ?: return null
            return Bukkit.getWorlds().firstNotNullOfOrNull { it.getEntity(baseUuid) }?.let(NexoFurniture::furnitureMechanic)
        }

        /** The furniture whose barrier stands at [block], in any world. */
        fun mechanicFromHitbox(block: BlockLocation): FurnitureMechanic? =
            Bukkit.getWorlds().firstNotNullOfOrNull { baseEntityFromHitbox(block, it) }?.let(NexoFurniture::furnitureMechanic)

        fun baseEntityFromHitbox(block: BlockLocation, world: World): ItemDisplay? = baseEntityAt(barrierHitboxLocationMap, block, world)

        fun baseEntityFromLight(block: BlockLocation, world: World): ItemDisplay? = baseEntityAt(lightLocationMap, block, world)

        private fun baseEntityAt(map: Map<UUID, Array<Location>>, block: BlockLocation, world: World): ItemDisplay? =
            map.entries.firstOrNull { (_, locations) -> locations.any { it.world == world && it.blockX == block.x && it.blockY == block.y && it.blockZ == block.z } }
                ?.let { world.getEntity(it.key) as? ItemDisplay }

        /** Whether a barrier of the furniture [baseUuid] stands at the block of [location]. */
        fun blockIsHitbox(location: Location, baseUuid: UUID): Boolean =
            barrierHitboxLocationMap[baseUuid]?.any { it.world == location.world && it.blockX == location.blockX && it.blockY == location.blockY && it.blockZ == location.blockZ } == true

        fun blockIsLight(position: Vector, world: World): Boolean = lightLocationMap.values.any { locations ->
            locations.any { it.world == world && it.blockX == position.blockX && it.blockY == position.blockY && it.blockZ == position.blockZ }
        }

        /** Whether a furniture barrier stands at the block of [location]. */
        fun blockIsHitbox(location: Location): Boolean = blockIsHitbox(location.toVector(), location.world)

        fun blockIsHitbox(position: Vector, world: World): Boolean = barrierHitboxLocationMap.values.any { locations ->
            locations.any { it.world == world && it.blockX == position.blockX && it.blockY == position.blockY && it.blockZ == position.blockZ }
        }

        // Block positions packed as the server does: x and z in 26 bits each, y in the low 12.
        fun packBlockPos(x: Int, y: Int, z: Int): Long =
            ((x.toLong() and 0x3FFFFFF) shl 38) or ((z.toLong() and 0x3FFFFFF) shl 12) or (y.toLong() and 0xFFF)

        fun unpackX(pos: Long): Int = (pos shr 38).toInt()
        fun unpackY(pos: Long): Int = (pos shl 52 shr 52).toInt()
        fun unpackZ(pos: Long): Int = (pos shl 26 shr 38).toInt()

        // Chunk positions packed as the server does: x in the low 32 bits, z in the high.
        fun packChunkPos(x: Int, z: Int): Long = (x.toLong() and 0xFFFFFFFFL) or ((z.toLong() and 0xFFFFFFFFL) shl 32)

        fun unpackChunkX(pos: Long): Int = pos.toInt()
        fun unpackChunkZ(pos: Long): Int = (pos ushr 32).toInt()
    }
}
