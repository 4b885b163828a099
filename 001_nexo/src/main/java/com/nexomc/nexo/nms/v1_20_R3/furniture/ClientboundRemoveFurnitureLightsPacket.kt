/*
 * Builds, once on construction, a bundle of block-change packets that put back the real blocks
 * where a furniture entity's light blocks were shown. removeLightsMap takes light positions stored
 * under the entity's UUID, or else computes them from the mechanic's light layout at the entity's
 * location and yaw. createFakeSectionPackets groups the positions by chunk section into one
 * multi-block change each. The packet's own write and handle methods do nothing, so callers send
 * wrappedPacket.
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

class ClientboundRemoveFurnitureLightsPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic): Packet<PacketListenerPlayOut> {
    override fun a(buf: PacketDataSerializer) {}
    override fun a(handler: PacketListenerPlayOut) {}

    /**
     * Built from baseEntity and mechanic at construction, so later changes to the stored light
     * positions are not picked up.
     */
    val wrappedPacket = createFakeSectionPackets()

    // Sends the real block states (or air) at the light positions, ignoring the other blocks in the section
    private fun createFakeSectionPackets(): ClientboundBundlePacket? {
        return ClientboundBundlePacket(
            removeLightsMap(baseEntity, mechanic).entries.groupBy { (pos) -> SectionPosition.a(pos) }
                .map { (sectionPos, blockLocations) ->
                    val sectionData = Short2ObjectArrayMap<IBlockData>()
                    // The short key is the block's offset within its section.
                    blockLocations.forEach { (pos, state) -> sectionData[SectionPosition.b(pos)] = state }
                    PacketPlayOutMultiBlockChange(sectionPos, sectionData)
                }
        )
    }

    private fun removeLightsMap(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) = IFurniturePacketManager.lightPositionMap[baseEntity.uniqueId]?.associateFast { lightBlock ->
        val data = lightBlock.toLocation(baseEntity.world).takeIf { BlockHelpers.isLoaded(it) }?.block?.blockData ?: IFurniturePacketManager.AIR_DATA
        val blockPos = BlockPosition(lightBlock.x, lightBlock.y, lightBlock.z)
        // The cast gives the server-side block state that the section packet stores.
        blockPos to (data as CraftBlockData).state
    } ?: mechanic.light.lightBlockLocations(baseEntity.location, baseEntity.yaw).associateFast { location ->
        val data = location.takeIf { BlockHelpers.isLoaded(it) }?.block?.blockData ?: IFurniturePacketManager.AIR_DATA
        val blockPos = BlockPosition(location.blockX, location.blockY, location.blockZ)
        blockPos to (data as CraftBlockData).state
    }
}
