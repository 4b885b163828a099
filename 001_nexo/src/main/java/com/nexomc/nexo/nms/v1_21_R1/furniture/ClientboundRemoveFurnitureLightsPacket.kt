/*
 * Builds block updates that reset a furniture's light positions for a client, either to the real
 * block where the chunk is loaded or to air. Positions come from the cached light list for the
 * display's UUID when one exists, otherwise from the mechanic's light locations for the display's
 * location and yaw. Each position is mapped to a server BlockState, grouped by section and bundled
 * once, when the object is constructed.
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

/**
 * Works like the barrier removal wrapper: the bundle in wrappedPacket carries the updates, and
 * handle() is empty.
 */
class ClientboundRemoveFurnitureLightsPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<ClientGamePacketListener> {
    /**
     * Built during construction; the constructor properties are already assigned by then, so
     * createFakeSectionPackets can read baseEntity and mechanic.
     */
    val wrappedPacket = createFakeSectionPackets()
    override fun type(): PacketType<out Packet<ClientGamePacketListener>> = GamePacketTypes.CLIENTBOUND_BUNDLE
    override fun handle(handler: ClientGamePacketListener) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket {
        // Sends one update packet per 16-block section. For example, block (-1, 0, 33) lies in
        // section (-1, 0, 2) at relative position (15, 0, 1).
        val perSectionBlockUpdate = removeLightsMap(baseEntity, mechanic).entries
            .groupBy { SectionPos.of(it.key) }
            .map { (sectionPos, blockPositions) ->
                val sectionData = blockPositions.associateTo(Short2ObjectArrayMap<BlockState>()) { (pos, blockState) ->
                    SectionPos.sectionRelativePos(pos) to blockState
                }
                // One packet carries every changed position of its section, keyed by the packed
                // relative position.
                ClientboundSectionBlocksUpdatePacket(sectionPos, sectionData)
            }
        // With no positions the result is an empty bundle, not null.
        return ClientboundBundlePacket(perSectionBlockUpdate)
    }

    private fun removeLightsMap(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPos, BlockState> {
        // The cache wins whenever an entry exists for the UUID, even an empty one; the light
        // locations are recomputed only when there is no entry.
        return IFurniturePacketManager.lightPositionMap[baseEntity.uniqueId]?.associateFast {
            // A cached light position shows the real block when its chunk is loaded. Otherwise it
            // shows air, and the block is not read.
            val data = it.toLocation(baseEntity.world).takeIf(BlockHelpers::isLoaded)?.block?.blockData ?: IFurniturePacketManager.AIR_DATA
            val blockPos = BlockPos(it.x, it.y, it.z)
            blockPos to (data as CraftBlockData).state
        } ?: mechanic.light.lightBlockLocations(baseEntity.location, baseEntity.yaw).associateFast {
            // Fallback locations follow the same loaded-or-air rule as the cached branch.
            val data = it.takeIf(BlockHelpers::isLoaded)?.block?.blockData ?: IFurniturePacketManager.AIR_DATA
            // blockX, blockY and blockZ floor the coordinates, so x = -0.5 lands in block -1.
            val blockPos = BlockPos(it.blockX, it.blockY, it.blockZ)
            // The cast reaches the server BlockState behind the Bukkit data; data of any other
            // class would throw ClassCastException.
            blockPos to (data as CraftBlockData).state
        }
    }
}
