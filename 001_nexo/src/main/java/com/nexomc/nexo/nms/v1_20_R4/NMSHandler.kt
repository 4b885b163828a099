/*
 * Adapts the plugin's server-internals interface to this server build. The constructor supplies
 * default helper objects that the accessor methods hand back unchanged, and three flags come
 * straight from Paper's global block-update settings. correctBlockStates replays a player's item
 * use on a chosen block face through the server's own item logic. playerHitResult builds the hit,
 * block items place through a placement context, and other items run their use actions. The server
 * works on a copy of the stack, so results reach the player only where that copy is written back
 * into the slot.
 */
package com.nexomc.nexo.nms.v1_20_R4

import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.IPacketHandler
import com.nexomc.nexo.nms.v1_20_R4.furniture.FurniturePacketManager
import com.nexomc.nexo.nms.v1_20_R4.packets.PacketHandler
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.InteractionResult

import io.papermc.paper.configuration.GlobalConfiguration

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.item.context.UseOnContext
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.BlockHitResult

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
import org.bukkit.inventory.ItemStack

/**
 * Each helper is created once per handler unless one is passed in, so every accessor call returns
 * the same instance.
 */
class NMSHandler(
    override val packDispatchListener: Listener = object : Listener {},
    private val packetHandler: IPacketHandler = PacketHandler(),
    private val itemUtils: ItemUtils = ItemUtils(),
    private val playerUtils: PlayerUtils = PlayerUtils(),
    private val furniturePacketManager: FurniturePacketManager = FurniturePacketManager(),
    private val customEntityHandler: CustomEntityHandler = CustomEntityHandler(),
    override val pluginConverter: PluginConverter = PluginConverter()
) : com.nexomc.nexo.nms.NMSHandler {
    override fun packetHandler(): IPacketHandler {
        return packetHandler
    }

    override fun itemUtils(): ItemUtils {
        return itemUtils
    }

    override fun playerUtils(): PlayerUtils {
        return playerUtils
    }

    override fun furniturePacketManager(): IFurniturePacketManager {
        return furniturePacketManager
    }

    override fun customEntityHandler(): CustomEntityHandler {
        return customEntityHandler
    }

    override fun resourcepackFormat(): Int {
        return 32
    }

    override fun datapackFormat(): Int {
        return 41
    }

    override fun tripwireUpdatesDisabled(): Boolean {
        // Read fresh from Paper's global configuration on every call rather than cached in this
        // handler.
        return GlobalConfiguration.get().blockUpdates.disableTripwireUpdates
    }

    override fun noteblockUpdatesDisabled(): Boolean {
        return GlobalConfiguration.get().blockUpdates.disableNoteblockUpdates
    }

    override fun chorusplantUpdateDisabled(): Boolean {
        return GlobalConfiguration.get().blockUpdates.disableChorusPlantUpdates
    }

    override fun correctBlockStates(
        player: Player, slot: EquipmentSlot, itemStack: ItemStack, target: Block, blockFace: BlockFace
    ): InteractionResult? {
        // Any slot other than the main hand, including armor slots, is treated as the off hand.
        val hand = if (slot === EquipmentSlot.HAND) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND
        // The server acts on this copy, not on the Bukkit stack, so changes such as a consumed
        // item reach the player only where the copy is written back below.
        val nmsStack = CraftItemStack.asNMSCopy(itemStack)
        val serverPlayer = (player as CraftPlayer).getHandle()

        val world: Level = serverPlayer.level()
        val blockHitResult: BlockHitResult = playerHitResult(world, serverPlayer, target, blockFace) ?: return null

        val placeContext = BlockPlaceContext(
            serverPlayer.level(),
            serverPlayer, hand, nmsStack, blockHitResult
        )

        when (nmsStack.item) {
            is BlockItem -> {
                val result: net.minecraft.world.InteractionResult = (nmsStack.item as BlockItem).place(placeContext)
                val result2: InteractionResult = InteractionResult.fromNms(result)
                // A FAIL outcome becomes null, the same value returned when no hit is found, so
                // callers get a single signal that nothing happened.
                val interactionResult: InteractionResult? = if (InteractionResult.FAIL != result2) result2 else null
                if (interactionResult == null) return null

                // Sneaking suppresses the sound. Volume is averaged with 1 and pitch lowered by a
                // fifth: a sound group with volume 0.5 and pitch 1.0 plays at 0.75 and 0.8.
                if (!player.isSneaking) {
                    val clickedPos = placeContext.clickedPos
                    // The block is read at the position the placement context resolved, after
                    // placing, so the sound matches the block now there.
                    val block = player.world.getBlockAt(clickedPos.x, clickedPos.y, clickedPos.z)
                    val sound = block.blockData.soundGroup
                    player.world.playSound(
                        BlockHelpers.toCenterBlockLocation(block.location), sound.placeSound, SoundCategory.BLOCKS,
                        (sound.volume + 1F) / 2F, sound.pitch * 0.8f
                    )
                }
                // Writes the copy back so the slot shows the stack as the placement left it.
                player.inventory.setItem(slot, nmsStack.getBukkitStack())
                return interactionResult
            }

            else -> {
                // useOn runs the item's block-targeted action, and when the player is not
                // sneaking, useItem also runs its general use.
                nmsStack.item.useOn(UseOnContext(serverPlayer, hand, blockHitResult))
                if (!player.isSneaking) serverPlayer.gameMode.useItem(
                    serverPlayer,
                    serverPlayer.level(),
                    nmsStack,
                    hand
                )
                // Only creative players get the copy written back; in other modes the slot keeps
                // the Bukkit stack as it was, and null is returned even if something happened.
                if (player.gameMode == GameMode.CREATIVE) player.inventory.setItem(slot, nmsStack.getBukkitStack())
                return null
            }
        }
    }

    private fun playerHitResult(
        world: Level, player: ServerPlayer, target: Block, blockFace: BlockFace
    ): BlockHitResult {
        // The ray runs from the eyes along the look direction for the player's block interaction
        // range, stops at block outlines and ignores fluids.
        val from = player.getEyePosition()
        val to = from.add(
            player.calculateViewVector(player.getXRot(), player.getYRot())
                .scale(player.blockInteractionRange())
        )
        // The traced hit keeps its hit location, but its block and face are replaced by target and
        // blockFace. A face name with no matching Direction constant makes valueOf throw.
        return world.clip(ClipContext(from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player))
            .withPosition(BlockPos(target.x, target.y, target.z)).withDirection(Direction.valueOf(blockFace.name))
    }

    override fun noteBlockInstrument(block: Block): String {
        // Returns the instrument of the block's server-side state as text, using that value's
        // toString.
        return (block as CraftBlock).nms.instrument().toString()
    }
}
