/*
 * Implements NMSHandler with empty or fixed answers. Each accessor returns an empty implementation
 * created once per handler and reused on every call. The block-update checks all report false, and
 * correctBlockStates returns null.
 */
package com.nexomc.nexo.nms

import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.utils.InteractionResult
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack

/**
 * Stands in when no version module serves the server: it changes nothing on the server, and its
 * pack formats are those of the newest supported version (1.21.9-1.21.10).
 */
class EmptyNMSHandler : NMSHandler {
    /**
     * A listener with no handler methods, so registering it reacts to no events.
     */
    override val packDispatchListener: Listener = object : Listener {}
    override val pluginConverter: IPluginConverter = IPluginConverter.EmptyPluginConverter()
    private val packetHandler = IPacketHandler.EmptyPacketHandler()
    private val itemUtils = IItemUtils.EmptyItemUtils()
    private val playerUtils = IPlayerUtils.EmptyPlayerUtils()
    /**
     * An anonymous IFurniturePacketManager that overrides nothing and relies on the interface's
     * default members.
     */
    private val furniturePacketManager = object : IFurniturePacketManager {}
    private val customEntityHandler = ICustomEntityHandler.EmptyCustomEntityHandler()

    override fun packetHandler(): IPacketHandler = packetHandler
    override fun itemUtils(): IItemUtils = itemUtils
    override fun playerUtils(): IPlayerUtils = playerUtils
    override fun furniturePacketManager(): IFurniturePacketManager = furniturePacketManager
    override fun customEntityHandler(): ICustomEntityHandler = customEntityHandler

    override fun resourcepackFormat(): Int = 69
    override fun datapackFormat(): Int = 88

    /**
     * None of the three block-update kinds is reported as disabled.
     */
    override fun tripwireUpdatesDisabled(): Boolean = false
    override fun noteblockUpdatesDisabled(): Boolean = false
    override fun chorusplantUpdateDisabled(): Boolean = false

    /**
     * Returns null for every interaction, whatever the arguments, and corrects no block states.
     */
    override fun correctBlockStates(player: Player, slot: EquipmentSlot, itemStack: ItemStack, target: Block, blockFace: BlockFace): InteractionResult? = null

    override fun noteBlockInstrument(block: Block): String = ""
}
