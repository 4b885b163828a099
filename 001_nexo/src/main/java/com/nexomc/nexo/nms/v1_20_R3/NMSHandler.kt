/*
 * Supplies the pieces the plugin needs on this server version: fixed pack format numbers, Paper's
 * block-update settings, shared helper objects, and placement of a held item against a given block
 * and face. correctBlockStates first builds a hit result through playerHitResult. It then either
 * runs a non-block item's own use call or places a block item, maps the server's result onto
 * InteractionResult, plays a placement sound, and writes the stack back into the player's slot.
 */
package com.nexomc.nexo.nms.v1_20_R3

import com.nexomc.nexo.nms.IPluginConverter
import com.nexomc.nexo.nms.v1_20_R3.furniture.FurniturePacketManager
import com.nexomc.nexo.nms.v1_20_R3.packets.PacketHandler
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.InteractionResult
import io.papermc.paper.configuration.GlobalConfiguration
import net.minecraft.core.BlockPosition
import net.minecraft.server.level.EntityPlayer
import net.minecraft.world.EnumHand
import net.minecraft.world.EnumInteractionResult
import net.minecraft.world.item.ItemBlock
import net.minecraft.world.item.context.BlockActionContext
import net.minecraft.world.item.context.ItemActionContext
import net.minecraft.world.level.RayTrace
import net.minecraft.world.level.World
import net.minecraft.world.phys.MovingObjectPositionBlock
import org.bukkit.GameMode
import org.bukkit.SoundCategory
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.craftbukkit.v1_20_R3.block.CraftBlock
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.inventory.EquipmentSlot

/**
 * Every collaborator is created once per handler through these defaults, and each accessor below
 * returns that same instance, so callers share its state.
 */
class NMSHandler(
    private val packetHandler: PacketHandler = PacketHandler(),
    // 1.20.4 has no configuration-phase event to send the pack from.
    override val packDispatchListener: Listener = object : Listener {},
    private val itemUtils: ItemUtils = ItemUtils(),
    private val playerUtils: PlayerUtils = PlayerUtils(),
    private val furniturePacketManager: FurniturePacketManager = FurniturePacketManager(),
    private val customEntityHandler: CustomEntityHandler = CustomEntityHandler(),
    override val pluginConverter: IPluginConverter = IPluginConverter.EmptyPluginConverter()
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

    // Both format numbers are fixed values reported for this server version; nothing is read from
    // the server.
    override fun resourcepackFormat(): Int {
        return 22
    }

    override fun datapackFormat(): Int {
        return 26
    }

    override fun tripwireUpdatesDisabled(): Boolean {
        // Looked up from Paper's global configuration on every call rather than cached here; the
        // two settings below work the same way.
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
        // EquipmentSlot.HAND maps to EnumHand.a; every other slot, the off hand included, maps to
        // EnumHand.b.
        val hand = if (slot == EquipmentSlot.HAND) EnumHand.a else EnumHand.b

        val nmsStack = CraftItemStack.asNMSCopy(itemStack)
        val serverPlayer = (player as CraftPlayer).handle
        val level = serverPlayer.dL()

        // Both contexts below are built from this one hit result, so the target block and face
        // chosen by the caller reach either path.
        val hitResult = playerHitResult(level, serverPlayer, target, blockFace, player.gameMode)

        val placeContext = BlockActionContext(level, serverPlayer, hand, nmsStack, hitResult)

        // Only ItemBlock items take the placement path; anything else goes through the item's own
        // use call and ends with null, whatever that call returned.
        val blockItem = nmsStack.d() as? ItemBlock
        if (blockItem == null) {
            nmsStack.d().a(ItemActionContext(serverPlayer, hand, hitResult))
            // The extra call through serverPlayer.e is skipped while sneaking; creative players
            // then get nmsStack's state put back into the slot.
            if (!player.isSneaking) serverPlayer.e.a(serverPlayer, level, nmsStack, hand)

            if (player.gameMode == GameMode.CREATIVE) player.inventory.setItem(slot, CraftItemStack.asBukkitCopy(nmsStack))
            return null
        }

        // This server's result constants carry obfuscated names, so they are mapped one by one. A
        // FAIL placement returns null before the stack is written back, so the inventory is left
        // untouched.
        val result = when (blockItem.a(placeContext)) {
            EnumInteractionResult.a -> InteractionResult.SUCCESS
            EnumInteractionResult.b, EnumInteractionResult.c -> InteractionResult.CONSUME
            EnumInteractionResult.d -> InteractionResult.PASS
            else -> return null
        }

        // Unless sneaking, the sound plays at the centre of the placed block with volume averaged
        // with 1 and pitch lowered, so a group with volume 1.0 and pitch 1.0 plays at 1.0 and 0.8.
        if (!player.isSneaking) {
            val pos = placeContext.a()
            val block = player.world.getBlockAt(pos.u(), pos.v(), pos.w())
            val sound = block.blockData.soundGroup
            player.world.playSound(
                BlockHelpers.toCenterBlockLocation(block.location), sound.placeSound, SoundCategory.BLOCKS, (sound.volume + 1.0f) / 2.0f, sound.pitch * 0.8f
            )
        }
        // Written back on every non-FAIL placement, sneaking or not, so the slot shows what the
        // placement did to nmsStack.
        player.inventory.setItem(slot, CraftItemStack.asBukkitCopy(nmsStack))
        return result
    }

    // 1.20.4 has no interaction range attribute: survival reaches 4.5 blocks, creative 5.
    private fun playerHitResult(world: World, player: EntityPlayer, target: Block, blockFace: BlockFace, gameMode: GameMode): MovingObjectPositionBlock {
        // The ray runs maxDistance from the eye along the vector from player.j; the trace result
        // is then given the target block's position and blockFaceToNotch(blockFace), so target and
        // blockFace, not only the ray, shape the returned hit.
        val eyePos = player.bk()
        val rayTraceVector = player.j(player.dE(), player.dC())
        val maxDistance = if (gameMode == GameMode.CREATIVE) 5.0 else 4.5

        val maxToPosition = eyePos.e(rayTraceVector.a(maxDistance))
        return world.a(RayTrace(eyePos, maxToPosition, RayTrace.BlockCollisionOption.b, RayTrace.FluidCollisionOption.a, player))
            .a(BlockPosition(target.x, target.y, target.z)).a(CraftBlock.blockFaceToNotch(blockFace))
    }

    override fun noteBlockInstrument(block: Block): String {
        // Casts to CraftBlock, so any other Block implementation throws ClassCastException.
        return (block as CraftBlock).nms.w().c()
    }
}
