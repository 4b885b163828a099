/*
 * Builds a client-only update that turns one furniture entity's barrier hitbox blocks back into
 * water or air. Barrier positions come from IFurniturePacketManager.barrierHitboxPositionMap under
 * the entity's UUID, or are recomputed from the mechanic's hitbox when no entry exists. Positions
 * are grouped by chunk section, each group becomes one ClientboundSectionBlocksUpdatePacket, and
 * all of them go into a single ClientboundBundlePacket stored in wrappedPacket.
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

class ClientboundRemoveBarrierHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<ClientGamePacketListener> {

    /**
     * Built once while the object is constructed, so the block states reflect the world and cached
     * map at that moment; later changes need a new instance.
     */
    val wrappedPacket = createFakeSectionPackets()

    override fun type(): PacketType<out Packet<ClientGamePacketListener>> {
        return GamePacketTypes.CLIENTBOUND_BUNDLE
    }

    /**
     * Empty on purpose: the block changes are carried by wrappedPacket, not by this object.
     */
    override fun handle(handler: ClientGamePacketListener) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket {
        val removeBarrierMap = removeBarrierMap(baseEntity, mechanic)

        // Grouping example: blocks at (3,64,5) and (20,64,5) lie in section X 0 and section X 1,
        // so they produce two section packets, each keyed by the block's packed section-relative
        // short.
        val blockChanges = removeBarrierMap.entries.groupBy { (pos, _) ->
            SectionPos.of(pos)
        }.map { (sectionPos, posToStateList) ->
            val sectionData = posToStateList.associateTo(Short2ObjectArrayMap()) { (pos, state) ->
                SectionPos.sectionRelativePos(pos) to state
            }
            ClientboundSectionBlocksUpdatePacket(sectionPos, sectionData)
        }

        return ClientboundBundlePacket(blockChanges)
    }

    private fun removeBarrierMap(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPos, BlockState> {
        // Cached entries take priority, and a waterlogged barrier is replaced by water instead of
        // air so the liquid reappears where it was.
        return IFurniturePacketManager.barrierHitboxPositionMap[baseEntity.uniqueId]?.let { hitboxes ->
            hitboxes.associateTo(
                Object2ObjectOpenHashMap<BlockPos, BlockState>(mapCapacity(hitboxes.size).coerceAtLeast(16))
            ) {
                BlockPos(it.x, it.y, it.z) to ((if (it.barrierData.isWaterlogged) IFurniturePacketManager.WATER_DATA else IFurniturePacketManager.AIR_DATA) as CraftBlockData).state
            }
        } ?: run {
            // When the cached value is not a Collection, the capacity guess falls back to 10
            // entries.
            val locations = mechanic.hitbox.barrierLocations(baseEntity.location, baseEntity.yaw)
            locations.associateTo(
                Object2ObjectOpenHashMap<BlockPos, BlockState>(mapCapacity((locations as? Collection<*>)?.size ?: 10).coerceAtLeast(16))
            ) { loc ->
                val data =
                    if (BlockHelpers.isLoaded(loc) && mechanic.waterloggable) loc.block.blockData else IFurniturePacketManager.AIR_DATA
                BlockPos(loc.blockX, loc.blockY, loc.blockZ) to (data as CraftBlockData).state
            }
        }
    }
}
