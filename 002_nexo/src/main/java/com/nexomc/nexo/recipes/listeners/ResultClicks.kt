/*
 * Decides whether a click on a result slot takes the result, and then places the result where that
 * click points. isResultTakeAction is the check, and deliver does the placing. deliver sends the
 * result to the ground, the off hand, a hotbar slot, the cursor or the inventory. giveOrDrop drops
 * anything the inventory cannot hold.
 */
package com.nexomc.nexo.recipes.listeners

import com.nexomc.nexo.recipes.isNullOrEmpty
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.ItemStack

private val DROP_ACTIONS = setOf(InventoryAction.DROP_ALL_SLOT, InventoryAction.DROP_ONE_SLOT)
/**
 * The drop actions are added here, so dropping the result also counts as taking it.
 */
private val TAKE_ACTIONS = setOf(
    InventoryAction.PICKUP_ALL, InventoryAction.PICKUP_HALF, InventoryAction.PICKUP_ONE, InventoryAction.PICKUP_SOME,
    InventoryAction.MOVE_TO_OTHER_INVENTORY, InventoryAction.HOTBAR_SWAP, InventoryAction.HOTBAR_MOVE_AND_READD,
) + DROP_ACTIONS

fun InventoryClickEvent.isDropAction(): Boolean = action in DROP_ACTIONS

/**
 * Returns true if this click takes the result. NOTHING and UNKNOWN actions only count
 * when the result is free and the cursor is empty.
 */
fun InventoryClickEvent.isResultTakeAction(freeResult: Boolean): Boolean = when {
    action in TAKE_ACTIONS -> true
    action == InventoryAction.NOTHING || action == InventoryAction.UNKNOWN -> freeResult && view.cursor.isEmpty()
    else -> false
}

fun InventoryClickEvent.deliver(player: Player, result: ItemStack) {
    // hotbarButton is -1 unless a number key was used, so the range check keeps only real hotbar
    // slots.
    val hotbarSlot = hotbarButton.takeIf { it in 0..8 }
    val cursor = view.cursor
    when {
        isDropAction() || click == ClickType.DROP || click == ClickType.CONTROL_DROP -> {
            player.world.dropItemNaturally(player.eyeLocation, result)
        }
        // An off-hand swap fills an empty off hand; if the off hand is occupied, the next branch
        // sends the result to the inventory instead.
        click == ClickType.SWAP_OFFHAND && player.inventory.itemInOffHand.isEmpty() -> {
            player.inventory.setItemInOffHand(result)
        }
        click == ClickType.SWAP_OFFHAND -> giveOrDrop(player, result)
        // A number key fills its hotbar slot only if that slot is empty; otherwise the next branch
        // sends the result to the inventory.
        hotbarSlot != null && player.inventory.getItem(hotbarSlot).isNullOrEmpty() -> {
            player.inventory.setItem(hotbarSlot, result)
        }
        hotbarSlot != null || action == InventoryAction.MOVE_TO_OTHER_INVENTORY || click.isShiftClick -> {
            giveOrDrop(player, result)
        }
        cursor.isEmpty() -> view.cursor = result
        // The result merges onto the cursor only if the stack stays within its maximum size. For
        // example, a cursor of 60 plus a result of 4 fits a 64 stack, but 5 would go to the
        // inventory.
        cursor.isSimilar(result) && cursor.amount + result.amount <= cursor.maxStackSize -> {
            val merged = cursor.clone()
            merged.amount += result.amount
            view.cursor = merged
        }
        else -> giveOrDrop(player, result)
    }
}

fun giveOrDrop(player: Player, item: ItemStack) {
    // addItem returns the parts that did not fit, and each one is dropped at the player's feet.
    player.inventory.addItem(item).forEach { (_, overflow) ->
        player.world.dropItemNaturally(player.location, overflow)
    }
}
