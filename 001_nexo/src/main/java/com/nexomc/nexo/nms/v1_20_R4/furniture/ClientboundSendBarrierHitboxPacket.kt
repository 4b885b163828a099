/*
 * Builds fake block changes that show barrier blocks at a furniture's barrier hitbox positions.
 * The changes are grouped into one section-update packet per chunk section and bundled in
 * wrappedPacket. Positions are computed once per base UUID and cached in barrierHitboxPositionMap,
 * while their world locations go to barrierHitboxLocationMap, which findTargetFurnitureHitbox
 * searches. wrappedPacket is null when the base is invalid.
 */
package com.nexomc.nexo.nms.v1_20_R4.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.furniture.hitbox.BarrierHitbox
import com.nexomc.nexo.utils.mapCapacity
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import it.unimi.dsi.fastutil.shorts.Short2ObjectArrayMap
import net.minecraft.core.BlockPos
import net.minecraft.core.SectionPos
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket
import net.minecraft.network.protocol.game.GamePacketTypes
import net.minecraft.world.level.block.state.BlockState
import org.bukkit.Location
import org.bukkit.craftbukkit.block.data.CraftBlockData
import org.bukkit.entity.ItemDisplay

class ClientboundSendBarrierHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<ClientGamePacketListener> {

    val wrappedPacket: ClientboundBundlePacket? = createFakeSectionPackets()

    override fun type() = GamePacketTypes.CLIENTBOUND_BUNDLE

    override fun handle(handler: ClientGamePacketListener) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket? {
        // Each section update covers one 16x16x16 section, so positions are grouped by SectionPos.
        // Blocks at x 5 and x 17 land in sections 0 and 1 and therefore in two packets.
        return barrierPositions(baseEntity, mechanic)?.entries
            ?.groupBy { SectionPos.of(it.key) }
            ?.map { (sectionPos, posMap) ->
                val sectionData = Short2ObjectArrayMap<BlockState>()
                // sectionRelativePos packs the local x, y and z within the section into the short
                // key the packet expects.
                posMap.forEach { sectionData[SectionPos.sectionRelativePos(it.key)] = it.value }
                ClientboundSectionBlocksUpdatePacket(sectionPos, sectionData)
            }?.let(::ClientboundBundlePacket)
    }

    private fun barrierPositions(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPos, BlockState>? {
        if (!baseEntity.isValid) return null
        val loc = baseEntity.location
        val uuid = baseEntity.uniqueId
        // The cache is filled on first call and then reused as is, so a moved base keeps its old
        // barrier positions until removeBarrierHitboxPacket clears both maps.
        val barrierHitboxes = IFurniturePacketManager.barrierHitboxPositionMap.computeIfAbsent(uuid) {
            barrierLocations(mechanic.hitbox.barriers, loc).also {
                IFurniturePacketManager.barrierHitboxLocationMap[uuid] = it
            }.map { BarrierHitbox(it, mechanic.waterloggable) }.toTypedArray()
        }

        // The capacity has a floor of 16 even for a handful of barriers.
        return Object2ObjectOpenHashMap<BlockPos, BlockState>(mapCapacity(barrierHitboxes.size).coerceAtLeast(16)).apply {
            barrierHitboxes.forEach { hitbox ->
                put(BlockPos(hitbox.x, hitbox.y, hitbox.z), (hitbox.barrierData(mechanic.waterloggable) as CraftBlockData).state)
            }
        }
    }

    private fun barrierLocations(barriers: Iterable<BarrierHitbox>, loc: Location): Array<Location> {
        // Rotation is zeroed because Location equality also compares yaw and pitch, and the
        // raycast points matched against these locations carry zero rotation.
        return barriers.map { it.groundRotate(loc.yaw).add(loc).toBlockLocation().setRotation(0f, 0f) }.toTypedArray()
    }
}
