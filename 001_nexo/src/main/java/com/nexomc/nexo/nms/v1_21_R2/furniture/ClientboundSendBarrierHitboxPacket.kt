/*
 * Builds one client-bound bundle of section block-update packets that show block states at a
 * furniture entity's hitbox barrier positions. The bundle is assembled once, when the object is
 * constructed, and is null if the entity is not valid. Barrier hitboxes are computed once per
 * entity UUID and kept in the shared maps of IFurniturePacketManager, so later packets for the
 * same entity reuse them. Handling this packet does nothing.
 */
package com.nexomc.nexo.nms.v1_21_R2.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.furniture.hitbox.BarrierHitbox
import com.nexomc.nexo.utils.mapCapacity
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import it.unimi.dsi.fastutil.shorts.Short2ObjectArrayMap
import net.minecraft.core.BlockPos
import net.minecraft.core.SectionPos
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.PacketType
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket
import net.minecraft.network.protocol.game.GamePacketTypes
import net.minecraft.world.level.block.state.BlockState
import org.bukkit.craftbukkit.block.data.CraftBlockData
import org.bukkit.entity.ItemDisplay

class ClientboundSendBarrierHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) :
    Packet<ClientGamePacketListener> {

    /**
     * Built during construction, so baseEntity and mechanic must already be set.
     */
    val wrappedPacket = createFakeSectionPackets()

    override fun type(): PacketType<out Packet<ClientGamePacketListener>> {
        return GamePacketTypes.CLIENTBOUND_BUNDLE
    }

    override fun handle(handler: ClientGamePacketListener) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket? {
        val map = barrierPositions(baseEntity, mechanic) ?: return null
        // Positions are grouped per 16x16x16 section, with each section getting one update packet.
        // For example, block (17, 64, -1) falls in section (1, 4, -1) at relative offset (1, 0,
        // 15).
        val sectionPackets = map.entries.groupBy { SectionPos.of(it.key) }
            .map { (sectionPos, positions) ->
                val relativeBlocks = Short2ObjectArrayMap<BlockState>().apply {
                    for (position in positions)
                        put(SectionPos.sectionRelativePos(position.key), position.value)
                }
                ClientboundSectionBlocksUpdatePacket(sectionPos, relativeBlocks)
            }

        return ClientboundBundlePacket(sectionPackets)
    }

    private fun barrierPositions(
        baseEntity: ItemDisplay,
        mechanic: FurnitureMechanic
    ): Object2ObjectOpenHashMap<BlockPos, BlockState>? {
        if (!baseEntity.isValid) return null
        val loc = baseEntity.location
        val uuid = baseEntity.uniqueId
        // Cache the block-aligned barrier locations and hitboxes per furniture entity
        return IFurniturePacketManager.barrierHitboxPositionMap.computeIfAbsent(uuid) {
            // Each offset is rotated by the entity's yaw, shifted to its location, snapped to
            // block coordinates, and then given zero yaw and pitch.
            val locations = mechanic.hitbox.barriers.map { offset -> offset.groundRotate(loc.yaw).add(loc).toBlockLocation().apply { yaw = 0F; pitch = 0F } }.toTypedArray()
            // This side effect runs only on a cache miss, so the location map is filled at the
            // same time as the hitbox map.
            IFurniturePacketManager.barrierHitboxLocationMap[uuid] = locations
            locations.map { BarrierHitbox(it, mechanic.waterloggable) }.toTypedArray()
        }
            .let { barriers ->
                barriers.associateTo(Object2ObjectOpenHashMap<BlockPos, BlockState>(mapCapacity(barriers.size).coerceAtLeast(16))) {
                    // If two barriers share a BlockPos, the later one overwrites the earlier.
                    BlockPos(it.x, it.y, it.z) to ((it.barrierData(mechanic.waterloggable) as CraftBlockData).state)
                }
            }
    }

}
