/*
 * Builds client-only block changes that place barrier hitbox blocks around a furniture
 * ItemDisplay. barrierPositions turns the mechanic's barrier offsets into block positions and
 * states, caching them per entity UUID. createFakeSectionPackets groups those by chunk section
 * into multi-block change packets and bundles them into wrappedPacket, which stays null when the
 * entity is invalid.
 */
package com.nexomc.nexo.nms.v1_20_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.furniture.hitbox.BarrierHitbox
import com.nexomc.nexo.utils.mapCapacity
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import it.unimi.dsi.fastutil.shorts.Short2ObjectArrayMap
import net.minecraft.core.BlockPosition
import net.minecraft.core.SectionPosition
import net.minecraft.network.PacketDataSerializer
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.PacketListenerPlayOut
import net.minecraft.network.protocol.game.PacketPlayOutMultiBlockChange
import net.minecraft.world.level.block.state.IBlockData
import org.bukkit.Location
import org.bukkit.craftbukkit.v1_20_R3.block.data.CraftBlockData
import org.bukkit.entity.ItemDisplay

class ClientboundSendBarrierHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<PacketListenerPlayOut> {

    val wrappedPacket: ClientboundBundlePacket? = createFakeSectionPackets()

    override fun a(buf: PacketDataSerializer) {}
    override fun a(handler: PacketListenerPlayOut) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket? {
        // One PacketPlayOutMultiBlockChange is built per SectionPosition.a key, with each block
        // inside it addressed by the short from SectionPosition.b.
        return barrierPositions(baseEntity, mechanic)?.entries
            ?.groupBy { SectionPosition.a(it.key) }
            ?.map { (sectionPos, posMap) ->
                val sectionData = Short2ObjectArrayMap<IBlockData>()
                // A repeated position keeps the last state.
                posMap.forEach { sectionData[SectionPosition.b(it.key)] = it.value }
                PacketPlayOutMultiBlockChange(sectionPos, sectionData)
            }?.let(::ClientboundBundlePacket)
    }

    private fun barrierPositions(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPosition, IBlockData>? {
        if (!baseEntity.isValid) return null
        val loc = baseEntity.location
        val uuid = baseEntity.uniqueId
        // Computed only once per UUID, with the locations also stored in barrierHitboxLocationMap;
        // later packets reuse both until removeBarrierHitboxPacket clears them, even if the entity
        // has moved.
        val barrierHitboxes = IFurniturePacketManager.barrierHitboxPositionMap.computeIfAbsent(uuid) {
            barrierLocations(mechanic.hitbox.barriers, loc).also {
                IFurniturePacketManager.barrierHitboxLocationMap[uuid] = it
            }.map { BarrierHitbox(it, mechanic.waterloggable) }.toTypedArray()
        }

        // Capacity comes from mapCapacity of the hitbox count, raised to at least 16; two hitboxes
        // on one block keep the later state.
        return Object2ObjectOpenHashMap<BlockPosition, IBlockData>(mapCapacity(barrierHitboxes.size).coerceAtLeast(16)).apply {
            barrierHitboxes.forEach { hitbox ->
                put(BlockPosition(hitbox.x, hitbox.y, hitbox.z), (hitbox.barrierData(mechanic.waterloggable) as CraftBlockData).state)
            }
        }
    }

    private fun barrierLocations(barriers: Iterable<BarrierHitbox>, loc: Location): Array<Location> {
        // Rotation is zeroed so these Locations equal the zero-rotation block points that
        // findTargetFurnitureHitbox compares them with, since Location equality includes yaw and
        // pitch.
        return barriers.map { it.groundRotate(loc.yaw).add(loc).toBlockLocation().setRotation(0f, 0f) }.toTypedArray()
    }
}
