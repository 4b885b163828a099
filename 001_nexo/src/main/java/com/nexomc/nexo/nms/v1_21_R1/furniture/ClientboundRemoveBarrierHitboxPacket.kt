/*
 * Builds a bundle of section block updates that shows a client water or air where a furniture
 * display's barrier hitboxes stood. Positions come from the manager's recorded barrier map for the
 * display, or are recomputed from the mechanic's hitbox when none are recorded. They are then
 * grouped by chunk section, so each section gets one update packet. The wrapper only reports the
 * bundle type and ignores handle; the real bundle is wrappedPacket, built at construction.
 */
package com.nexomc.nexo.nms.v1_21_R1.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.associateFast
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

class ClientboundRemoveBarrierHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<ClientGamePacketListener> {
    val wrappedPacket = createFakeSectionPackets()
    override fun type(): PacketType<out Packet<ClientGamePacketListener>> = GamePacketTypes.CLIENTBOUND_BUNDLE
    override fun handle(handler: ClientGamePacketListener) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket {
        // Blocks (0,64,0) and (1,64,0) both fall in section (0,4,0) and share one packet, while
        // (16,64,0) lands in section (1,4,0); with no positions the bundle is empty.
        val perSectionBlockUpdate = removeBarrierMap(baseEntity, mechanic).entries
            .groupBy { SectionPos.of(it.key) }
            .map { (sectionPos, blockPositions) ->
                val sectionData = blockPositions.associateTo(Short2ObjectArrayMap<BlockState>()) { (pos, blockState) ->
                    SectionPos.sectionRelativePos(pos) to blockState
                }
                ClientboundSectionBlocksUpdatePacket(sectionPos, sectionData)
            }
        return ClientboundBundlePacket(perSectionBlockUpdate)
    }

    /**
     * Recorded positions become water when their stored barrier data is waterlogged and air
     * otherwise. Without a record, positions come from the mechanic's barrier layout at the
     * display's location and yaw. Each keeps the current world block only when its chunk is loaded
     * and the mechanic is waterloggable, and becomes air in every other case.
     */
    private fun removeBarrierMap(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPos, BlockState> {
        //> Barrier section + if waterlogged then they also need water
        return IFurniturePacketManager.barrierHitboxPositionMap[baseEntity.uniqueId]?.associateFast {
            val blockPos = BlockPos(it.x, it.y, it.z)
            val data = (if (it.barrierData.isWaterlogged) IFurniturePacketManager.WATER_DATA else null) ?: IFurniturePacketManager.AIR_DATA
            blockPos to (data as CraftBlockData).state
        } ?: mechanic.hitbox.barrierLocations(baseEntity.location, baseEntity.yaw).associateFast {
            val data = if (BlockHelpers.isLoaded(it) && mechanic.waterloggable) it.block.blockData else IFurniturePacketManager.AIR_DATA
            val blockPos = BlockPos(it.blockX, it.blockY, it.blockZ)
            blockPos to (data as CraftBlockData).state
        }
    }
}
