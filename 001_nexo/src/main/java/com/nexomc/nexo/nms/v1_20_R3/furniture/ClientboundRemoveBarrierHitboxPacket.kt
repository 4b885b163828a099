/*
 * Builds, once on construction, a bundle of block-change packets that swap a furniture entity's
 * barrier hitbox blocks for water or air on the client. removeBarrierMap picks a state per
 * position, preferring hitboxes stored under the entity's UUID and otherwise computing them from
 * the mechanic's hitbox at the entity's location and yaw. createFakeSectionPackets then emits one
 * multi-block change per chunk section.
 */
package com.nexomc.nexo.nms.v1_20_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.associateFast
import it.unimi.dsi.fastutil.shorts.Short2ObjectArrayMap
import net.minecraft.core.BlockPosition
import net.minecraft.core.SectionPosition
import net.minecraft.network.PacketDataSerializer
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.PacketListenerPlayOut
import net.minecraft.network.protocol.game.PacketPlayOutMultiBlockChange
import net.minecraft.world.level.block.state.IBlockData
import org.bukkit.craftbukkit.v1_20_R3.block.data.CraftBlockData
import org.bukkit.entity.ItemDisplay

class ClientboundRemoveBarrierHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic): Packet<PacketListenerPlayOut> {
    /**
     * Writing and handling do nothing, so callers send wrappedPacket instead of this object.
     */
    override fun a(buf: PacketDataSerializer) {}
    override fun a(handler: PacketListenerPlayOut) {}

    /**
     * Reads baseEntity and mechanic, which are already set when this initializer runs, so later
     * hitbox changes are not reflected.
     */
    val wrappedPacket = createFakeSectionPackets()

    // Sends only the blocks occupied by the hitboxes (water or air), ignoring the other blocks in the section
    private fun createFakeSectionPackets(): ClientboundBundlePacket {
        return ClientboundBundlePacket(
            removeBarrierMap(baseEntity, mechanic).entries.groupBy { (pos) -> SectionPosition.a(pos) }
                .map { (sectionPos, blockLocations) ->
                    val sectionData = Short2ObjectArrayMap<IBlockData>()
                    // The key is the block's offset inside its section, packed into a short.
                    blockLocations.forEach { (pos, state) -> sectionData[SectionPosition.b(pos)] = state }
                    PacketPlayOutMultiBlockChange(sectionPos, sectionData)
                }
        )
    }

    private fun removeBarrierMap(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) = IFurniturePacketManager.barrierHitboxPositionMap[baseEntity.uniqueId]?.associateFast { barrierHitbox ->
        val data = barrierHitbox.barrierData.takeIf { it.isWaterlogged }?.let { IFurniturePacketManager.WATER_DATA } ?: IFurniturePacketManager.AIR_DATA
        val blockPos = BlockPosition(barrierHitbox.x, barrierHitbox.y, barrierHitbox.z)
        blockPos to (data as CraftBlockData).state
    } ?: mechanic.hitbox.barrierLocations(baseEntity.location, baseEntity.yaw).associateFast { location ->
        val data = location.takeIf { BlockHelpers.isLoaded(it) && mechanic.waterloggable }?.block?.blockData ?: IFurniturePacketManager.AIR_DATA
        val blockPos = BlockPosition(location.blockX, location.blockY, location.blockZ)
        blockPos to (data as CraftBlockData).state
    }
}
