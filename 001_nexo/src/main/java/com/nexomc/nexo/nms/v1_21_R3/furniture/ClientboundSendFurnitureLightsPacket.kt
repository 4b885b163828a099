/*
 * Sends a furniture's light blocks to clients as fake block changes. lightPositions picks the
 * rotated light-block positions that are free to hold light, once per display UUID, and caches
 * them. It then maps each one to a light or air state according to the current toggle.
 * createFakeSectionPackets groups those states by chunk section into a bundle of section updates
 * held in wrappedPacket.
 */
package com.nexomc.nexo.nms.v1_21_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.light.LightBlock
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.FurnitureHelpers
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
import org.bukkit.Material
import org.bukkit.craftbukkit.block.data.CraftBlockData
import org.bukkit.entity.ItemDisplay

class ClientboundSendFurnitureLightsPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<ClientGamePacketListener> {
    val wrappedPacket = createFakeSectionPackets()
    override fun type(): PacketType<out Packet<ClientGamePacketListener?>?> = GamePacketTypes.CLIENTBOUND_BUNDLE
    override fun handle(handler: ClientGamePacketListener) = Unit

    private fun createFakeSectionPackets(): ClientboundBundlePacket? {
        // An invalid display yields no packet; an empty position list still yields a bundle with
        // no section updates.
        val fakeLights = lightPositions(baseEntity, mechanic) ?: return null

        // Keys inside each update are positions within the section, so several blocks of one
        // section travel in one update.
        val sectionPackets = fakeLights.entries.groupBy { (blockPos, blockState) ->
            SectionPos.of(blockPos)
        }.map { (sectionPos, entries) ->
            val changes = entries.associateTo(Short2ObjectArrayMap<BlockState>()) { (pos, state) ->
                SectionPos.sectionRelativePos(pos) to state
            }
            ClientboundSectionBlocksUpdatePacket(sectionPos, changes)
        }

        return ClientboundBundlePacket(sectionPackets)
    }

    @Suppress("UnstableApiUsage", "NAME_SHADOWING", "SENSELESS_COMPARISON")
    private fun lightPositions(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): Object2ObjectOpenHashMap<BlockPos, BlockState>? {
        if (!baseEntity.isValid) return null

        // For toggleable lights the stored light state decides; otherwise the light counts as on.
        val hasLight = FurnitureHelpers.lightState(baseEntity).takeIf { mechanic.light.toggleable } ?: true

        // Only positions are cached, and hasLight is applied on every call, so toggling needs no
        // rebuild; the cache and lightLocationMap keep their first result until removed, so later
        // changes to the surrounding blocks are not re-checked.
        return IFurniturePacketManager.lightPositionMap.computeIfAbsent(baseEntity.uniqueId) {
            val yaw = baseEntity.yaw
            mechanic.light.lightBlocks.mapNotNull {
                val lightLoc = it.groundRotate(yaw).add(baseEntity.location)

                // Positions that blockIsHitbox reports for this furniture are skipped, as are
                // non-empty blocks outside REPLACEABLE_BLOCKS; a water block passes true to
                // LightBlock.
                if (IFurniturePacketManager.blockIsHitbox(lightLoc, baseEntity.uniqueId)) return@mapNotNull null
                val block = lightLoc.block.takeUnless { b -> !b.isEmpty && b.type !in BlockHelpers.REPLACEABLE_BLOCKS } ?: return@mapNotNull null
                LightBlock(lightLoc, it.lightData, block.type == Material.WATER)
            }.toTypedArray().also { IFurniturePacketManager.lightLocationMap[baseEntity.uniqueId] = it.map { it.toLocation(baseEntity.world) }.toTypedArray() }
        }.let { lights ->
            lights.associateTo(Object2ObjectOpenHashMap<BlockPos, BlockState>(lights.size.mapCapacity().coerceAtLeast(16))) {
                val pos = BlockPos(it.x, it.y, it.z)
                // Lights that are toggled off are sent as air
                val state = ((if (hasLight) it.lightData else IFurniturePacketManager.AIR_DATA) as CraftBlockData).state
                pos to state
            }
        }
    }
}
