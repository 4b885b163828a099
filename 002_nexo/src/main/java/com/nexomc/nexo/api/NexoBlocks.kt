package com.nexomc.nexo.api

import com.nexomc.nexo.mechanics.custom_block.CustomBlockFactory
import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import com.nexomc.nexo.mechanics.custom_block.CustomBlockRegistry
import org.bukkit.block.Block
import org.bukkit.block.data.BlockData

object NexoBlocks {
    /** The custom block placed at [block], or null for a vanilla block. */
    fun customBlockMechanic(block: Block): CustomBlockMechanic? = CustomBlockFactory.instance()?.getMechanic(block.blockData)

    /** A copy of the block state that custom block [itemID] places; null when it is none. */
    fun blockData(itemID: String): BlockData? = CustomBlockRegistry.getMechanic(itemID)?.blockData?.clone()
}
