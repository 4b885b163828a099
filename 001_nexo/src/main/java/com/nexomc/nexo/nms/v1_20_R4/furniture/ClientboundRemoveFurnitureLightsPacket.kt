/*
 * Builds a client-only block update that shows each furniture light position as the block actually
 * in the world, or as air when the position is not loaded. Positions come from
 * IFurniturePacketManager.lightPositionMap when the entity has an entry, otherwise from the
 * mechanic's light layout at the entity's location and yaw. They are grouped by chunk section, and
 * the section updates are bundled into wrappedPacket once, at construction.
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

class ClientboundRemoveFurnitureLightsPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<ClientGamePacketListener> {

    /**
     * This is computed eagerly from the constructor properties, so it captures the world and light
     * map as they were when the object was created.
     */
    val wrappedPacket = createFakeSectionPackets()
    public override fun type(): PacketType<out Packet<ClientGamePacketListener>> = GamePacketTypes.CLIENTBOUND_BUNDLE
    public override fun handle(handler: ClientGamePacketListener) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket {
        // Each position goes into its section's update under a short key made from its low 4
        // coordinate bits. For example, block (16, 0, 31) falls in section (1, 0, 1) at local (0,
        // 0, 15). Two lights in the same section share one packet.
        val blockChanges: MutableList<ClientboundSectionBlocksUpdatePacket> = removeLightsMap(baseEntity, mechanic)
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

    private fun removeLightsMap(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPos, BlockState> {
        val lights = IFurniturePacketManager.lightPositionMap[baseEntity.uniqueId]
        return if (lights != null) {
            lights.associateTo(Object2ObjectOpenHashMap<BlockPos, BlockState>(lights.size.mapCapacity().coerceAtLeast(16))) {
                // Recorded positions are turned into locations in the entity's world. The block is
                // read only when isLoaded passes, and a null result falls back to air before the
                // cast to the NMS state.
                BlockPos(it.x, it.y, it.z) to
                        (((it.toLocation(baseEntity.world).takeIf { loc -> BlockHelpers.isLoaded(loc) }?.block?.blockData)
                            ?: IFurniturePacketManager.AIR_DATA) as CraftBlockData).state
            }
        } else {
            val locations = mechanic.light.lightBlockLocations(baseEntity.location, baseEntity.yaw)
            // Non-collection iterables have no known size, so fall back to a default estimate
            locations.associateTo(Object2ObjectOpenHashMap<BlockPos, BlockState>(((locations as? Collection<*>)?.size ?: 10).mapCapacity().coerceAtLeast(16))) {
                // Computed light locations follow the same rule: the world block if loaded,
                // otherwise air.
                BlockPos(it.blockX, it.blockY, it.blockZ) to
                        (((it.takeIf { loc -> BlockHelpers.isLoaded(loc) }?.block?.blockData)
                            ?: IFurniturePacketManager.AIR_DATA) as CraftBlockData).state
            }
        }
    }
}
