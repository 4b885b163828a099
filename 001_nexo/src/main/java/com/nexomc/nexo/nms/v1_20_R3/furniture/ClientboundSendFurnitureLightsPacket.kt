/*
 * Builds client-only block changes that show a furniture ItemDisplay's light blocks, or air in
 * their place when a toggleable light is off. lightPositions resolves the light offsets into block
 * states and caches the light blocks per entity UUID. createFakeSectionPackets groups them by
 * chunk section into one bundle held in wrappedPacket.
 */
package com.nexomc.nexo.nms.v1_20_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.light.LightBlock
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.FurnitureHelpers
import com.nexomc.nexo.utils.mapCapacity
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import it.unimi.dsi.fastutil.shorts.Short2ObjectArrayMap
import net.minecraft.core.BlockPosition
import net.minecraft.core.SectionPosition
import net.minecraft.network.PacketDataSerializer
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.PacketListenerPlayOut
import net.minecraft.network.protocol.game.PacketPlayOutMultiBlockChange
import net.minecraft.world.level.block.state.IBlockData
import org.bukkit.Material
import org.bukkit.craftbukkit.v1_20_R3.block.data.CraftBlockData
import org.bukkit.entity.ItemDisplay

class ClientboundSendFurnitureLightsPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<PacketListenerPlayOut> {
    val wrappedPacket = createFakeSectionPackets()
    /**
     * Writes and handles nothing; the section updates to send are held in wrappedPacket.
     */
    override fun a(buf: PacketDataSerializer) {}
    override fun a(handler: PacketListenerPlayOut) {}

    private fun createFakeSectionPackets(): ClientboundBundlePacket? {
        // An invalid entity yields a null wrappedPacket; otherwise a bundle is always built, and
        // it is empty when no light block survives the filters.
        val fakeLights = lightPositions(baseEntity, mechanic) ?: return null

        val sectionPackets = fakeLights.entries.groupBy { (blockPos, blockState) ->
            SectionPosition.a(blockPos)
        }.map { (sectionPos, entries) ->
            val changes = entries.associateTo(Short2ObjectArrayMap<IBlockData>()) { (pos, state) ->
                SectionPosition.b(pos) to state
            }
            PacketPlayOutMultiBlockChange(sectionPos, changes)
        }

        return ClientboundBundlePacket(sectionPackets)
    }

    @Suppress("UnstableApiUsage", "NAME_SHADOWING", "SENSELESS_COMPARISON")
    private fun lightPositions(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPosition, IBlockData>? {
        if (!baseEntity.isValid) return null

        // The stored light state is consulted only for toggleable lights; a non-toggleable light,
        // or a null state, counts as on.
        val hasLight = FurnitureHelpers.lightState(baseEntity).takeIf { mechanic.light.toggleable } ?: true

        // The cache holds only positions and light data, and hasLight is applied afresh on each
        // call, so toggling needs no recompute; a moved entity keeps its old positions until
        // removeLightMechanicPacket clears the maps.
        return IFurniturePacketManager.lightPositionMap.computeIfAbsent(baseEntity.uniqueId) {
            val yaw = baseEntity.yaw
            mechanic.light.lightBlocks.mapNotNull {
                val lightLoc = it.groundRotate(yaw).add(baseEntity.location)

                // Offsets where blockIsHitbox reports a hitbox of this entity are dropped.
                if (IFurniturePacketManager.blockIsHitbox(lightLoc, baseEntity.uniqueId)) return@mapNotNull null
                // A light is kept only when the real block is empty or in REPLACEABLE_BLOCKS, and
                // whether that block is water is passed on to LightBlock.
                val block = lightLoc.block.takeUnless { b -> !b.isEmpty && b.type !in BlockHelpers.REPLACEABLE_BLOCKS } ?: return@mapNotNull null
                LightBlock(lightLoc, it.lightData, block.type == Material.WATER)
            }.toTypedArray().also { IFurniturePacketManager.lightLocationMap[baseEntity.uniqueId] = it.map { it.toLocation(baseEntity.world) }.toTypedArray() }
        }.let { lights ->
            lights.associateTo(Object2ObjectOpenHashMap<BlockPosition, IBlockData>(lights.size.mapCapacity().coerceAtLeast(16))) {
                val pos = BlockPosition(it.x, it.y, it.z)
                // Lights that are toggled off are sent as air
                val state = ((if (hasLight) it.lightData else IFurniturePacketManager.AIR_DATA) as CraftBlockData).state
                pos to state
            }
        }
    }
}
