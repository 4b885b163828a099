package com.nexomc.nexo.nms

import com.nexomc.nexo.mechanics.custom_block.CustomBlockFactory
import com.nexomc.nexo.mechanics.custom_block.light.CustomBlockLightManager
import com.nexomc.nexo.mechanics.custom_block.light.ICustomBlockLightManager
import com.nexomc.nexo.mechanics.custom_block.light.WorldScopedPosMap
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.utils.InteractionResult
import org.bukkit.Chunk
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack

/**
 * What one version module offers the core, found through [NMSHandlers.handler].
 */
interface NMSHandler {
    /** Sends the resource pack while the player is still configuring, before the join. */
    val packDispatchListener: Listener
    val pluginConverter: IPluginConverter

    fun packetHandler(): IPacketHandler
    fun itemUtils(): IItemUtils
    fun playerUtils(): IPlayerUtils
    fun furniturePacketManager(): IFurniturePacketManager
    fun customEntityHandler(): ICustomEntityHandler

    fun resourcepackFormat(): Int
    fun datapackFormat(): Int

    fun tripwireUpdatesDisabled(): Boolean
    fun noteblockUpdatesDisabled(): Boolean
    fun chorusplantUpdateDisabled(): Boolean

    /**
     * Uses [itemStack] from [slot] on [target]'s [blockFace] as the server would; null when nothing
     * was placed.
     */
    fun correctBlockStates(player: Player, slot: EquipmentSlot, itemStack: ItemStack, target: Block, blockFace: BlockFace): InteractionResult?

    fun noteBlockInstrument(block: Block): String

    /** No version module sends custom block lights of its own, so all share the core's, which sends them through the server API. */
    fun customBlockLightManager(): ICustomBlockLightManager = DEFAULT_LIGHT_MANAGER

    /** The packed positions of the blocks in [chunk] whose block data belongs to a custom block. */
    fun customBlockPositions(chunk: Chunk): Iterable<Long> {
        val factory = CustomBlockFactory.instance() ?: return emptyList()
        // The server answers contains from the chunk's palettes, so a chunk without custom blocks is not read block by block.
        if (factory.blockDatas.none(chunk::contains)) return emptyList()
        return (chunk.world.minHeight until chunk.world.maxHeight).flatMap { y ->
            (0 until 256).mapNotNull { i -> chunk.getBlock(i and 15, y, i shr 4).takeIf { factory.getMechanic(it.blockData) != null } }
        }.map { WorldScopedPosMap.packBlockPos(it) }
    }

    fun recipeUtils(): IRecipeUtils = DEFAULT_RECIPE_UTILS

    private companion object {
        val DEFAULT_LIGHT_MANAGER = CustomBlockLightManager()
        val DEFAULT_RECIPE_UTILS = IRecipeUtils.DefaultRecipeUtils()
    }
}
