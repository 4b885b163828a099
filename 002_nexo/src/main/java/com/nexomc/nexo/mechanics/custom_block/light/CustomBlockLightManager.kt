package com.nexomc.nexo.mechanics.custom_block.light

import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import com.nexomc.nexo.mechanics.light.LightBlock
import org.bukkit.block.Block
import org.bukkit.entity.Player

/**
 * The light backend of versions that send no light packets of their own: it works out and records
 * where each lit custom block puts its light blocks, which the scan, refresh and removal paths read,
 * and shows them to the players through block changes.
 */
class CustomBlockLightManager : ICustomBlockLightManager {

    override fun sendLightPacket(block: Block, mechanic: CustomBlockMechanic) {
        val lights = record(block, mechanic) ?: return
        viewers(block).forEach { player -> lights.forEach { player.sendBlockChange(it.toLocation(block.world), it.lightData) } }
    }

    override fun sendLightPacket(block: Block, mechanic: CustomBlockMechanic, player: Player) {
        record(block, mechanic)?.forEach { player.sendBlockChange(it.toLocation(block.world), it.lightData) }
    }

    override fun removeLightPacket(block: Block, mechanic: CustomBlockMechanic?) {
        val locations = ICustomBlockLightManager.lightLocationMap[block]
        ICustomBlockLightManager.removeSource(block.world.uid, WorldScopedPosMap.packBlockPos(block))
        // The players get back what really stands where the light blocks were.
        if (locations != null) viewers(block).forEach { player -> locations.forEach { player.sendBlockChange(it, it.block.blockData) } }
    }

    // The light blocks of a lit block, worked out once and recorded; null for a toggleable light switched off.
    private fun record(block: Block, mechanic: CustomBlockMechanic): Array<LightBlock>? {
        if (!CustomBlockLights.isLit(block, mechanic)) return null
        val lights = ICustomBlockLightManager.lightPositionMap.getOrPut(block) {
            mechanic.light.lightBlocks(block, CustomBlockLight::isFree).toTypedArray()
        }
        ICustomBlockLightManager.storeLightLocations(
            WorldScopedPosMap.packBlockPos(block), block.world, lights.map { it.toLocation(block.world) }.toTypedArray(),
        )
        return lights
    }

    private fun viewers(block: Block) = block.world.getPlayersSeeingChunk(block.x shr 4, block.z shr 4)
}
