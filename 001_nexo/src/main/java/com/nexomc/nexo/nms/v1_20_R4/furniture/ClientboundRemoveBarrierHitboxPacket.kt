/*
 * Builds a client-only block update that clears furniture barrier hitbox blocks, showing each
 * position as water or air. Positions come from IFurniturePacketManager.barrierHitboxPositionMap
 * when the entity has an entry; otherwise they are recomputed from the mechanic's hitbox at the
 * entity's location and yaw. The positions are grouped by chunk section, one section update is
 * made per section, and all of them are bundled into wrappedPacket once, at construction.
 */
package com.nexomc.nexo.nms.v1_20_R4.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.utils.BlockHelpers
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

class ClientboundRemoveBarrierHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) :
    Packet<ClientGamePacketListener> {

    /**
     * This is built eagerly in an initializer, which works because baseEntity and mechanic are
     * constructor properties assigned before any body initializer runs. Later changes to the
     * hitbox map are not reflected in the packet.
     */
    val wrappedPacket = createFakeSectionPackets()
    public override fun type(): PacketType<out Packet<ClientGamePacketListener>> = GamePacketTypes.CLIENTBOUND_BUNDLE
    public override fun handle(handler: ClientGamePacketListener) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket {
        // SectionPos.of shifts each coordinate right by 4, and sectionRelativePos packs the low 4
        // bits of x, y and z into a short. For example, block (35, 70, -3) lands in section (2, 4,
        // -1) at local (3, 6, 13). An empty map yields a bundle with no section packets.
        val blockChanges: MutableList<ClientboundSectionBlocksUpdatePacket> = removeBarrierMap(baseEntity, mechanic)
            .entries
            .groupBy { SectionPos.of(it.key) }
            .map { (sectionPos, positions) ->
                ClientboundSectionBlocksUpdatePacket(
                    sectionPos,
                    Short2ObjectArrayMap<BlockState>().apply { putAll(positions.associate { SectionPos.sectionRelativePos(it.key) to it.value }) }
                )
            }.toMutableList()
        return ClientboundBundlePacket(blockChanges)
    }

    private fun removeBarrierMap(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPos, BlockState> {
        val hitbox = IFurniturePacketManager.barrierHitboxPositionMap[baseEntity.getUniqueId()]
        return if (hitbox != null) {
            hitbox.associateTo(Object2ObjectOpenHashMap<BlockPos, BlockState>(hitbox.size.mapCapacity().coerceAtLeast(16))) {
                // The recorded barrier decides the state: waterlogged barriers become water and
                // all others become air. The cast to CraftBlockData unwraps the Bukkit data into
                // the NMS BlockState that the section packet stores.
                BlockPos(it.x, it.y, it.z) to
                        (((if (it.barrierData.isWaterlogged) IFurniturePacketManager.WATER_DATA else null)
                            ?: IFurniturePacketManager.AIR_DATA) as CraftBlockData).state
            }
        } else {
            val locations = mechanic.hitbox.barrierLocations(baseEntity.location, baseEntity.yaw)
            // Non-collection iterables have no known size, so fall back to a default estimate
            locations.associateTo(Object2ObjectOpenHashMap<BlockPos, BlockState>(((locations as? Collection<*>)?.size ?: 10).mapCapacity().coerceAtLeast(16))) {
                // Without a recorded hitbox, the real world block is shown only for waterloggable
                // mechanics at a location that passes isLoaded. Every other position is shown as
                // air.
                BlockPos(it.blockX, it.blockY, it.blockZ) to
                        ((if (BlockHelpers.isLoaded(it) && mechanic.waterloggable) it.block.blockData
                        else IFurniturePacketManager.AIR_DATA) as CraftBlockData).state
            }
        }
    }
}
