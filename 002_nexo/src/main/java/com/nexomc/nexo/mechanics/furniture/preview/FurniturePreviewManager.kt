/*
 * Keeps at most one client-side furniture placement preview per player, stored by UUID and
 * advanced each tick by an entity timer started in start. Each tick ends the preview if the player
 * went offline or stopped holding the item in the recorded slot, resends the action bar, applies
 * rotation queued by hotbar scrolls, and resolves a target state from ray traces. A new state is
 * shown or despawned only when it differs from the previous one, and the placeable verdict is
 * reused for several ticks while the target stays the same. blockSlotChange turns scrolls into
 * rotation and pins the held slot for a few ticks.
 */
package com.nexomc.nexo.mechanics.furniture.preview

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.utils.BlockHelpers
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.floorToInt
import com.nexomc.protectionlib.ProtectionLib
import net.kyori.adventure.text.Component
import org.bukkit.FluidCollisionMode
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.util.Vector
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

/** Controller for the client-side furniture placement preview; see [FurniturePreview]. */
object FurniturePreviewManager {
    /**
     * One entry per player; tick compares by identity, so a task whose preview was replaced or
     * removed cleans itself up.
     */
    private val previews = ConcurrentHashMap<UUID, FurniturePreview>()
    /**
     * Time of the last accepted toggle per player; both starting and stopping record it, while
     * rejected toggles do not.
     */
    private val lastToggle = ConcurrentHashMap<UUID, Long>()

    /**
     * A player with no recorded toggle reads as 0, so their first toggle always passes the
     * debounce.
     */
    private const val TOGGLE_DEBOUNCE_MS = 150L
    /**
     * At the default 4.5 range the barrier scan takes about 45 samples.
     */
    private const val BARRIER_RAY_STEP = 0.1
    /**
     * A fresh placeable check is followed by 10 ticks that reuse its verdict.
     */
    private const val PLACEABLE_RECHECK_TICKS = 10

    private const val ACTIONBAR_RESEND_TICKS = 30 // 1.5s
    private const val SLOT_RESYNC_TICKS = 5 // 250ms of pinning the held slot after a scroll

    // Resolved on each access from the registered furniture factory.
    private val packetManager
        get() = MechanicsManager.FACTORIES_BY_MECHANIC_ID.values
            .filterIsInstance<FurnitureFactory>()
            .firstOrNull()?.packetManager()

    fun get(player: Player): FurniturePreview? = previews[player.uniqueId]

    fun toggle(player: Player, hand: EquipmentSlot) {
        val now = System.currentTimeMillis()
        if (now - (lastToggle[player.uniqueId] ?: 0L) < TOGGLE_DEBOUNCE_MS) return

        if (previews.containsKey(player.uniqueId)) {
            lastToggle[player.uniqueId] = now
            stop(player)
            return
        }

        // The mechanic comes from the held item via the first registered furniture factory; a
        // disabled preview or missing permission ends the toggle without touching the debounce.
        val mechanic = MechanicsManager.FACTORIES_BY_MECHANIC_ID.values
            .filterIsInstance<FurnitureFactory>()
            .firstOrNull()
            ?.getMechanic(player.inventory.getItem(hand))
            ?.takeIf { it.preview.enabled && it.preview.hasPermission(player, it.itemID) }
            ?: return

        lastToggle[player.uniqueId] = now
        start(player, mechanic, hand)
    }

    /**
     * Stopping first means no two timers ever run for one player.
     */
    fun start(player: Player, mechanic: FurnitureMechanic, hand: EquipmentSlot) {
        stop(player)
        // The slot held at start is the one stillHolding and the scroll pinning compare against.
        val preview = FurniturePreview(player, mechanic, hand, player.inventory.heldItemSlot)
        previews[player.uniqueId] = preview
        preview.task = SchedulerUtils.foliaScheduler.runAtEntityTimer(player, { tick(preview) }, 1L, 1L)
    }

    fun stop(player: Player) {
        // Removing from the map before calling remove lets remove see the empty slot and clear the
        // action bar.
        val preview = previews.remove(player.uniqueId) ?: return
        remove(preview)
    }

    /** Stops the player's preview and clears their toggle debounce. */
    fun forget(player: Player) {
        stop(player)
        lastToggle.remove(player.uniqueId)
    }

    fun stopAll() {
        // Keys are copied first, and each id is removed individually, so an entry already removed
        // elsewhere yields null and is skipped.
        previews.keys.toList().forEach { id -> previews.remove(id)?.let { remove(it) } }
        lastToggle.clear()
    }

    private fun remove(preview: FurniturePreview) {
        preview.task?.let { SchedulerUtils.foliaScheduler.cancelTask(it) }
        preview.task = null
        // When a newer preview has taken the player's entry, the action bar is left alone so the
        // new preview's text is not blanked.
        if (preview.actionBarSent && previews[preview.player.uniqueId] == null)
            preview.player.sendActionBar(Component.empty())
        despawn(preview)
    }

    private fun despawn(preview: FurniturePreview) {
        // Despawning twice is a no-op.
        if (!preview.spawned) return
        if (preview.mechanic.isModelEngine) FurniturePreviewModelEngine.remove(preview)
        else packetManager?.removeFurniturePreviewPacket(preview)
        preview.spawned = false
    }

    private fun show(preview: FurniturePreview, state: FurniturePreviewState) {
        if (preview.mechanic.isModelEngine) FurniturePreviewModelEngine.show(preview, state)
        else packetManager?.sendFurniturePreviewPacket(preview, !preview.spawned)
        preview.spawned = true
    }

    private fun tick(preview: FurniturePreview) {
        val player = preview.player
        if (previews[player.uniqueId] !== preview) {
            remove(preview)
            return
        }
        if (!player.isOnline || !stillHolding(preview)) {
            stop(player)
            return
        }
        // The counter is checked before decrementing, so after a reset to 30 the next send falls
        // on the 31st tick.
        if (preview.actionBarIn-- <= 0) {
            player.sendActionBar(preview.actionBar)
            preview.actionBarSent = true
            preview.actionBarIn = ACTIONBAR_RESEND_TICKS
        }
        // Keep the preview slot selected while a scroll is being processed.
        if (preview.resyncTicks.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
            player.inventory.heldItemSlot = preview.slot
        }
        // getAndSet consumes all rotation queued by blockSlotChange in one step; zero means no
        // scroll happened.
        preview.pendingRotation.getAndSet(0).takeIf { it != 0 }?.let(preview::rotate)

        val state = resolveState(preview)
        // An equal state sends nothing, so the ghost is redrawn only when placement, orientation
        // or verdict changes.
        if (state == preview.state) return
        preview.state(state)

        if (state == null) despawn(preview) else show(preview, state)
    }

    private fun stillHolding(preview: FurniturePreview): Boolean {
        val inventory = preview.player.inventory
        // Any slot change not undone by pinning ends the preview on the next tick.
        if (inventory.heldItemSlot != preview.slot) return false
        return NexoItems.idFromItem(inventory.getItem(preview.slot)) == preview.mechanic.itemID
    }

    /**
     * Resolves where, on what and in which orientation the preview should be placed, and whether
     * it is placeable there. Returns null when the player is not targeting anything in reach.
     */
    private fun resolveState(preview: FurniturePreview): FurniturePreviewState? {
        val player = preview.player
        val (clicked, blockFace) = target(player) ?: return null
        // A replaceable block such as tall grass is targeted itself; otherwise the block across
        // the hit face is used.
        val block = if (BlockHelpers.isReplaceable(clicked)) clicked else clicked.getRelative(blockFace)
        val mechanic = preview.mechanic.placementMechanic(blockFace)

        // A locked yaw overrides the player's look direction.
        val placementYaw = preview.lockedYaw ?: preview.lookYaw(mechanic)
        val location = mechanic.correctedSpawnLocation(block.location, blockFace).apply {
            yaw = mechanic.placedYaw(placementYaw, blockFace)
            pitch = mechanic.placedPitch(blockFace)
        }
        // The face-based translation is used only when offsetting against blocks is on and it
        // yields a value; otherwise the configured translation applies.
        val translation = (if (mechanic.properties.offsetAgainstBlocks) mechanic.placedTranslation(location, blockFace)
        else null) ?: mechanic.properties.translation

        return FurniturePreviewState(
            mechanic,
            block,
            blockFace,
            placementYaw,
            location,
            translation,
            unchangedPlaceable(preview, mechanic, block, blockFace, placementYaw)
                ?: placeable(player, mechanic, clicked, block, blockFace, placementYaw)
                    .also { preview.placeableCheckIn = PLACEABLE_RECHECK_TICKS },
        )
    }

    /**
     * Reuses the previous placeable verdict while the target is unchanged, rechecking every
     * [PLACEABLE_RECHECK_TICKS] ticks. Returns null to force a fresh check.
     */
    private fun unchangedPlaceable(
        preview: FurniturePreview,
        mechanic: FurnitureMechanic,
        block: Block,
        blockFace: BlockFace,
        yaw: Float,
    ): Boolean? {
        // Without a previous state there is nothing to reuse.
        val previous = preview.state ?: return null
        if (previous.mechanic !== mechanic || previous.block != block || previous.blockFace != blockFace
            || previous.placementYaw != yaw
        ) return null
        // With the counter at 10, the values 10 through 1 reuse the verdict, and at 0 a fresh
        // check runs, so the check repeats every 11th tick.
        return if (preview.placeableCheckIn-- > 0) previous.placeable else null
    }

    /**
     * Finds the targeted block and face. Furniture hitbox barriers along the view ray take
     * precedence when they are no farther than the block ray trace hit.
     */
    private fun target(player: Player): Pair<Block, BlockFace>? {
        val range = interactionRange(player)
        val ray = player.rayTraceBlocks(range, FluidCollisionMode.NEVER)
        // With no block hit, the barrier scan covers the full range.
        val blockDistance = ray?.hitPosition?.distance(player.eyeLocation.toVector()) ?: range

        // A barrier hit takes precedence over the block hit.
        barrierTarget(player, min(blockDistance, range))?.let { return it }
        // A result needs both a hit block and a hit face.
        return ray?.hitBlock?.let { hitBlock -> ray.hitBlockFace?.let { hitBlock to it } }
    }

    private fun barrierTarget(player: Player, maxDistance: Double): Pair<Block, BlockFace>? {
        val world = player.world
        val eye = player.eyeLocation
        val direction = eye.direction
        // Starting from the eye's block means samples still inside it are skipped.
        var lastX = eye.blockX; var lastY = eye.blockY; var lastZ = eye.blockZ

        var distance = 0.0
        while (distance < maxDistance) {
            distance += BARRIER_RAY_STEP
            val x = (eye.x + direction.x * distance).floorToInt()
            val y = (eye.y + direction.y * distance).floorToInt()
            val z = (eye.z + direction.z * distance).floorToInt()
            if (x == lastX && y == lastY && z == lastZ) continue
            if (IFurniturePacketManager.blockIsHitbox(Vector(x, y, z), world))
                // The face is derived from the last distinct block the ray passed through.
                return world.getBlockAt(x, y, z) to enteredFace(x, y, z, lastX, lastY, lastZ)
            lastX = x; lastY = y; lastZ = z
        }
        return null
    }

    /** The block face the view ray crossed to enter block (x, y, z), coming from (lastX, lastY, lastZ). */
    private fun enteredFace(x: Int, y: Int, z: Int, lastX: Int, lastY: Int, lastZ: Int): BlockFace = when {
        // Vertical movement is tested first, so a diagonal step reports UP or DOWN; for example
        // lastY 65 to y 64 means the ray came from above, giving UP.
        lastY > y -> BlockFace.UP
        lastY < y -> BlockFace.DOWN
        // A previous x greater than x means the ray entered from the positive x side, the EAST
        // face.
        lastX > x -> BlockFace.EAST
        lastX < x -> BlockFace.WEST
        lastZ > z -> BlockFace.SOUTH
        else -> BlockFace.NORTH
    }

    private fun placeable(
        player: Player,
        mechanic: FurnitureMechanic,
        clicked: Block,
        block: Block,
        blockFace: BlockFace,
        yaw: Float,
    ): Boolean {
        // Checks return false at the first failure.
        if (player.gameMode == GameMode.ADVENTURE) return false
        if (BlockHelpers.isStandingInside(player, block)) return false
        if (!ProtectionLib.canBuild(player, block.location)) return false
        if (mechanic.farmlandRequired && block.getRelative(BlockFace.DOWN).type != Material.FARMLAND) return false
        // Without placement limits this check passes.
        if (mechanic.limitedPlacing?.isPlacementAllowed(clicked, blockFace, mechanic.itemID) == false) return false
        return !mechanic.notEnoughSpace(block.location, yaw, blockFace)
    }

    private fun interactionRange(player: Player) =
        player.getAttribute(Attribute.BLOCK_INTERACTION_RANGE)?.value ?: 4.5

    /**
     * Called when the player changes hotbar slot while previewing. Scrolling rotates the ghost instead.
     *
     * Returns the slot to keep selected while the scroll is settling, or null to take the switch
     * normally.
     */
    fun blockSlotChange(player: Player, newSlot: Int): Int? {
        // Without a preview the switch proceeds normally.
        val preview = previews[player.uniqueId] ?: return null
        val delta = scrollDelta(preview.slot, newSlot)
        // A zero delta is the same slot and needs no handling.
        if (delta == 0) return null
        preview.pendingRotation.addAndGet(delta)
        preview.resyncTicks.set(SLOT_RESYNC_TICKS)
        // The original slot is returned so the caller keeps it selected while the rotation
        // applies.
        return preview.slot
    }

    /** The signed distance from [previousSlot] to [newSlot], taking the shorter way around the hotbar. */
    private fun scrollDelta(previousSlot: Int, newSlot: Int): Int {
        // The nine-slot hotbar wraps around; for example slot 8 to 0 gives -8, turned into +1, and
        // 0 to 8 gives -1, while deltas of ±4 are kept.
        val delta = newSlot - previousSlot
        return when {
            delta > 4 -> delta - 9
            delta < -4 -> delta + 9
            else -> delta
        }
    }
}
