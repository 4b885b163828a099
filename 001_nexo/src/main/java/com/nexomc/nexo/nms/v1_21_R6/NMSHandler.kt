/*
 * Bundles the version-specific helpers behind the common NMSHandler interface and reads Paper's
 * block-update settings. It also places items or blocks on a player's behalf through
 * server-internal classes. correctBlockStates copies the held stack and ray-traces a hit result.
 * It then either runs the item's use logic or places the block, writes the changed stack back to
 * the slot, and maps the placement result to InteractionResult.
 */
package com.nexomc.nexo.nms.v1_21_R6

import com.nexomc.nexo.nms.v1_21_R6.furniture.FurniturePacketManager
import com.nexomc.nexo.nms.v1_21_R6.packets.PacketHandler
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.InteractionResult
import io.papermc.paper.configuration.GlobalConfiguration
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.item.context.UseOnContext
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import org.bukkit.GameMode
import org.bukkit.SoundCategory
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.craftbukkit.block.CraftBlock
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.inventory.EquipmentSlot

/**
 * Every helper is created once by default, and the pack dispatch listener gets the same
 * PacketHandler instance that packetHandler() returns.
 */
class NMSHandler(
    private val packetHandler: PacketHandler = PacketHandler(),
    override val packDispatchListener: Listener = PackDispatchListener(packetHandler),
    private val itemUtils: ItemUtils = ItemUtils(),
    private val playerUtils: PlayerUtils = PlayerUtils(),
    private val furniturePacketManager: FurniturePacketManager = FurniturePacketManager(),
    private val customEntityHandler: CustomEntityHandler = CustomEntityHandler(),
    override val pluginConverter: PluginConverter = PluginConverter()
) : com.nexomc.nexo.nms.NMSHandler {
    override fun packetHandler(): PacketHandler {
        return packetHandler
    }

    override fun itemUtils(): ItemUtils {
        return itemUtils
    }

    override fun playerUtils(): PlayerUtils {
        return playerUtils
    }

    override fun furniturePacketManager(): FurniturePacketManager {
        return furniturePacketManager
    }

    override fun customEntityHandler(): CustomEntityHandler {
        return customEntityHandler
    }

    override fun resourcepackFormat(): Int {
        return 69
    }

    override fun datapackFormat(): Int {
        return 88
    }

    /**
     * Each of these update checks reads Paper's global configuration on every call, so the value
     * is never cached here.
     */
    override fun tripwireUpdatesDisabled(): Boolean {
        return GlobalConfiguration.get().blockUpdates.disableTripwireUpdates
    }

    override fun noteblockUpdatesDisabled(): Boolean {
        return GlobalConfiguration.get().blockUpdates.disableNoteblockUpdates
    }

    override fun chorusplantUpdateDisabled(): Boolean {
        return GlobalConfiguration.get().blockUpdates.disableChorusPlantUpdates
    }

    override fun correctBlockStates(
        player: Player,
        slot: EquipmentSlot,
        itemStack: org.bukkit.inventory.ItemStack,
        target: Block,
        blockFace: BlockFace
    ): InteractionResult? {
        // Any slot other than HAND is treated as the off hand.
        val hand = if (slot == EquipmentSlot.HAND) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND

        // asNMSCopy produces a copy, so changes made during use or placement reach the player only
        // through the setItem calls below.
        val nmsStack = CraftItemStack.asNMSCopy(itemStack)
        val serverPlayer = (player as CraftPlayer).handle
        val level = serverPlayer.level() as ServerLevel

        // Without a hit result nothing is used or placed and no inventory change happens.
        val hitResult = playerHitResult(level, serverPlayer, target, blockFace) ?: return null

        val placeContext = BlockPlaceContext(serverPlayer.level(), serverPlayer, hand, nmsStack, hitResult)

        val blockItem = nmsStack.getItem() as? BlockItem
        // Can only be block or item interaction at this point
        if (blockItem == null) {
            // For non-block items, the item's on-block use runs first. The general item use
            // follows only when the player is not sneaking, and the copied stack is written back
            // only in creative mode.
            nmsStack.getItem().useOn(UseOnContext(serverPlayer, hand, hitResult))
            if (!player.isSneaking) serverPlayer.gameMode.useItem(
                serverPlayer, serverPlayer.level(), nmsStack, hand
            )

            if (player.gameMode == GameMode.CREATIVE) player.inventory.setItem(slot, nmsStack.bukkitStack)
            return null
        }


        @Suppress("INACCESSIBLE_TYPE")
        val result = blockItem.place(placeContext)?.let {
            InteractionResult.fromNms(it.javaClass)
        }?.takeIf { InteractionResult.FAIL != it } ?: return null

        if (!player.isSneaking) {
            val pos = placeContext.getClickedPos()
            val block = player.world.getBlockAt(pos.x, pos.y, pos.z)
            val sound = block.blockData.soundGroup
            // Volume is averaged toward full and pitch is lowered by a fifth. For example, a sound
            // group with volume 1.0 and pitch 1.0 plays at volume 1.0 and pitch 0.8.
            player.world.playSound(
                BlockHelpers.toCenterBlockLocation(block.location), sound.placeSound, SoundCategory.BLOCKS, (sound.volume + 1.0f) / 2.0f, sound.pitch * 0.8f
            )
        }
        // This stores the copy as changed by placement, for example with its count reduced, back
        // into the slot.
        player.inventory.setItem(slot, nmsStack.bukkitStack)
        return result
    }

    /**
     * Casts from the eye along the view direction up to the player's block interaction range,
     * testing block outlines and ignoring fluids. The result's position and face are then replaced
     * with the given target and face.
     */
    private fun playerHitResult(world: Level, player: ServerPlayer, target: Block, blockFace: BlockFace): BlockHitResult? {
        val eyePos = player.eyePosition
        val rayTraceVector = player.calculateViewVector(player.xRot, player.yRot)
        val maxDistance = player.blockInteractionRange()

        val maxToPosition = eyePos.add(rayTraceVector.scale(maxDistance))
        // Direction.valueOf needs the BlockFace name to be UP, DOWN, NORTH, SOUTH, EAST or WEST.
        // Diagonal or SELF faces throw IllegalArgumentException.
        return world.clip(ClipContext(eyePos, maxToPosition, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player))?.withPosition(BlockPos(target.x, target.y, target.z))?.withDirection(Direction.valueOf(blockFace.name))
    }

    override fun noteBlockInstrument(block: Block): String {
        // Reads the instrument from the block's server-side state and returns its string form.
        return ((block as CraftBlock).nms.instrument().toString())
    }
}
