/*
 * Builds a client-only update that resets the blocks used as furniture light sources for one
 * entity. The positions come from IFurniturePacketManager.lightPositionMap under the entity's
 * UUID, or are recomputed from the mechanic's light layout at the entity's location and yaw. For
 * each position it sends the block currently in the world when that block is loaded, and air
 * otherwise. Positions are grouped by chunk section into ClientboundSectionBlocksUpdatePackets,
 * and these are bundled into wrappedPacket.
 */
package com.nexomc.nexo.nms.v1_21_R2.furniture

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

class ClientboundRemoveFurnitureLightsPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<ClientGamePacketListener> {

    /**
     * Computed once while the object is constructed, so it captures the world blocks at that
     * moment.
     */
    val wrappedPacket = createFakeSectionPackets()

    override fun type(): PacketType<out Packet<ClientGamePacketListener>> {
        return GamePacketTypes.CLIENTBOUND_BUNDLE
    }

    /**
     * Empty on purpose: the block changes are carried by wrappedPacket.
     */
    override fun handle(handler: ClientGamePacketListener) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket {
        val removeLightsMap = removeLightsMap(baseEntity, mechanic)

        // Each distinct 16×16×16 section produces one update packet, so a light layout that
        // crosses a section border yields several packets in the bundle.
        val blockChanges = removeLightsMap.entries.groupBy { (pos, _) ->
            SectionPos.of(pos)
        }.map { (sectionPos, posToStateList) ->
            val sectionData = posToStateList.associateTo(Short2ObjectArrayMap()) { (pos, state) ->
                SectionPos.sectionRelativePos(pos) to state
            }
            ClientboundSectionBlocksUpdatePacket(sectionPos, sectionData)
        }

        return ClientboundBundlePacket(blockChanges)
    }

    private fun removeLightsMap(itemDisplay: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPos, BlockState> {
        // Cached positions are resolved in the entity's current world before the block data is
        // read.
        return IFurniturePacketManager.lightPositionMap[itemDisplay.uniqueId]?.let { blocks ->
            blocks.associateTo(
                Object2ObjectOpenHashMap<BlockPos, BlockState>(mapCapacity(blocks.size).coerceAtLeast(16))
            ) {
                // An unloaded position falls back to AIR_DATA rather than reading the block there.
                val blockData = it.toLocation(itemDisplay.world).takeIf(BlockHelpers::isLoaded)?.block?.blockData ?: IFurniturePacketManager.AIR_DATA
                BlockPos(it.x, it.y, it.z) to (blockData as CraftBlockData).state
            }
        } ?: run {
            // This fallback runs only when no cached light positions exist for the UUID; a
            // non-Collection result is sized as 10 entries.
            val locations = mechanic.light.lightBlockLocations(itemDisplay.location, itemDisplay.yaw)
            locations.associateTo(
                Object2ObjectOpenHashMap<BlockPos, BlockState>(mapCapacity((locations as? Collection<*>)?.size ?: 10).coerceAtLeast(16))
            ) {
                val data = if (BlockHelpers.isLoaded(it)) it.block.blockData else IFurniturePacketManager.AIR_DATA
                BlockPos(it.blockX, it.blockY, it.blockZ) to (data as CraftBlockData).state
            }
        }
    }
}
