/*
 * Routes player events to FurniturePreviewManager: a sneak toggles the main-hand preview, hotbar
 * slot changes are cancelled when the manager returns a non-null result, and quitting or changing
 * world ends the preview.
 */
package com.nexomc.nexo.mechanics.furniture.preview

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerItemHeldEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerToggleSneakEvent
import org.bukkit.inventory.EquipmentSlot

class FurniturePreviewListener : Listener {

    /**
     * MONITOR runs after other handlers, and ignoreCancelled skips sneaks they cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun PlayerToggleSneakEvent.onTogglePreview() {
        // Only starting to sneak while on the ground and not flying toggles; releasing sneak is
        // ignored.
        if (!isSneaking || !player.isOnGround || player.isFlying) return
        FurniturePreviewManager.toggle(player, EquipmentSlot.HAND)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun PlayerItemHeldEvent.onRotatePreview() {
        // LOWEST priority decides before other listeners, so they see the cancelled change.
        isCancelled = FurniturePreviewManager.blockSlotChange(player, newSlot) != null
    }

    @EventHandler
    fun PlayerQuitEvent.onQuit() {
        FurniturePreviewManager.forget(player)
    }

    @EventHandler
    fun PlayerChangedWorldEvent.onWorldChange() {
        FurniturePreviewManager.stop(player)
    }
}
