/*
 * Holds one player's furniture placement preview: the hand and inventory slot it started from, an
 * action bar message naming the slot's item, and counters and flags that other code reads and
 * updates. Assigning a placement state swaps the displayed item only when that state brings a
 * different mechanic. Rotation adds yaw steps to a locked yaw, which starts from the state's
 * placement yaw or else from where the player is looking.
 */
package com.nexomc.nexo.mechanics.furniture.preview

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.configs.Message
import com.nexomc.nexo.items.ItemBuilder
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.AdventureUtils
import com.nexomc.nexo.utils.FurnitureHelpers
import com.tcoded.folialib.wrapper.task.WrappedTask
import java.util.concurrent.atomic.AtomicInteger
import net.kyori.adventure.text.Component
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

class FurniturePreview(
    val player: Player,
    val mechanic: FurnitureMechanic,
    val hand: EquipmentSlot,
    val slot: Int
) {
    /**
     * Built once, at construction; if the slot holds no item, the mechanic's item ID is shown as
     * plain text instead.
     */
    internal val actionBar: Component = Message.MECHANICS_FURNITURE_PREVIEW.toComponent(AdventureUtils.tagResolver("furniture", player.inventory.getItem(slot)?.effectiveName() ?: Component.text(mechanic.itemID)))

    var entityId: Int = 0
    var spawned: Boolean = false
    var megEntity: ItemDisplay? = null
    val resyncTicks: AtomicInteger = AtomicInteger()
    internal var actionBarIn: Int = 0
    internal var actionBarSent: Boolean = false
    internal var placeableCheckIn: Int = 0
    val pendingRotation: AtomicInteger = AtomicInteger()
    var lockedYaw: Float? = null
        private set

    /** Current placement state; when present, its mechanic drives the preview instead of [mechanic]. */
    var state: FurniturePreviewState? = null
        private set

    var item: ItemStack? = null
        private set
    internal var task: WrappedTask? = null

    internal fun state(state: FurniturePreviewState?) {
        // Mechanics are compared by identity, so repeated states with the same mechanic reuse the
        // built item; a null state clears the state but keeps the last item.
        if (state != null && state.mechanic !== this.state?.mechanic) item = previewItem(state.mechanic)
        this.state = state
    }

    fun rotate(steps: Int) {
        val current = state?.mechanic ?: mechanic
        // Once a yaw is locked, later calls add to it; e.g. locked 170 with step 45 and steps 1
        // gives 215, normalized to -145.
        val base = lockedYaw ?: state?.placementYaw ?: lookYaw(current)
        lockedYaw = Location.normalizeYaw(base + (steps * current.rotationStep))
    }

    /** The yaw [player] would place [mechanic] at, honouring the mechanic's correction angles. */
    fun lookYaw(mechanic: FurnitureMechanic): Float = FurnitureHelpers.correctedYaw(mechanic, FurnitureHelpers.rotationToYaw(mechanic.placementRotation(player.eyeLocation.yaw)))

    /**
     * With a preview model configured, shows it on a leather horse armor item; otherwise uses the
     * placed item, and either is tagged with the mechanic's item ID.
     */
    private fun previewItem(mechanic: FurnitureMechanic): ItemStack = (mechanic.previewItemModel?.let { ItemBuilder(Material.LEATHER_HORSE_ARMOR).setItemModel(it) }
        ?: mechanic.defaultPlacedItem())
        .apply { customTag(NexoItems.ITEM_ID, PersistentDataType.STRING, mechanic.itemID) }.build()

    companion object {
        val PLACEABLE_COLOR: Color = Color.fromRGB(0x55FF55)
        val BLOCKED_COLOR: Color = Color.fromRGB(0xFF5555)
    }
}
