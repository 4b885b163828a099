package com.nexomc.nexo.mechanics.custom_block.light

import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import org.bukkit.block.Block
import org.bukkit.entity.Player

/**
 * The light backend of versions that send no light packets of their own: it works out and records
 * where each lit custom block puts its light blocks, which the scan, refresh and removal paths read.
 */
class CustomBlockLightManager : ICustomBlockLightManager {

    override fun sendLightPacket(block: Block, mechanic: CustomBlockMechanic) {
        // A toggleable light switched off keeps no light positions.
        if (!CustomBlockLights.isLit(block, mechanic)) return
        val lights = ICustomBlockLightManager.lightPositionMap.getOrPut(block) {
            mechanic.light.lightBlocks(block, CustomBlockLight::isFree).toTypedArray()
        }
        ICustomBlockLightManager.storeLightLocations(
            WorldScopedPosMap.packBlockPos(block), block.world, lights.map { it.toLocation(block.world) }.toTypedArray(),
        )
    }

    override fun sendLightPacket(block: Block, mechanic: CustomBlockMechanic, player: Player) = sendLightPacket(block, mechanic)

    override fun removeLightPacket(block: Block, mechanic: CustomBlockMechanic?) =
        ICustomBlockLightManager.removeSource(block.world.uid, WorldScopedPosMap.packBlockPos(block))
}
