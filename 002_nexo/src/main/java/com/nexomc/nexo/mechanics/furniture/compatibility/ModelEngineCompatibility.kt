/*
 * Routes ModelEngine interactions on furniture models into furniture handling, acting only when
 * the model's base entity is an ItemDisplay known as furniture. An attack by a non-adventure
 * player allowed to break there goes through BlockBreakEvent, then NexoFurnitureBreakEvent, then
 * removal, each step only if the previous event was not cancelled. Other actions fire a furniture
 * interact event, but only if the player has no furniture preview open and a clicked position
 * exists.
 */
package com.nexomc.nexo.mechanics.furniture.compatibility

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.events.furniture.NexoFurnitureBreakEvent
import com.nexomc.nexo.api.events.furniture.NexoFurnitureInteractEvent
import com.nexomc.nexo.mechanics.furniture.preview.FurniturePreviewManager
import com.nexomc.nexo.utils.EventUtils.call
import com.nexomc.protectionlib.ProtectionLib
import com.ticxo.modelengine.api.events.BaseEntityInteractEvent
import org.bukkit.GameMode
import org.bukkit.entity.ItemDisplay
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.inventory.EquipmentSlot

class ModelEngineCompatibility : Listener {

    @EventHandler
    fun onMegFurnitureInteract(event: BaseEntityInteractEvent) {
        // Any slot other than HAND takes the off-hand item.
        val itemStack = if (event.slot == EquipmentSlot.HAND)
            event.player.inventory.itemInMainHand
        else event.player.inventory.itemInOffHand
        val interactionPoint = event.clickedPosition?.toLocation(event.player.world)

        // Models whose base entity is not an ItemDisplay, or is not furniture, are left alone.
        val baseEntity = event.baseEntity.original as? ItemDisplay ?: return
        if (baseEntity.isDead) return
        val mechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return

        if (event.action == BaseEntityInteractEvent.Action.ATTACK && event.player.gameMode != GameMode.ADVENTURE) {
            val player = event.player
            if (ProtectionLib.canBreak(player, baseEntity.location)) {
                // Each step only runs if the previous event was not cancelled
                BlockBreakEvent(baseEntity.location.block, event.player).call {
                    NexoFurnitureBreakEvent(mechanic, baseEntity, this.player).call {
                        NexoFurniture.remove(baseEntity, this.player, this.drop)
                    }
                }
                // This return skips the interact path even when a break event was cancelled; when
                // breaking is denied, the attack still ends without any event, since the interact
                // branch excludes ATTACK.
                return
            }
        }

        if (event.action != BaseEntityInteractEvent.Action.ATTACK && FurniturePreviewManager.get(event.player) == null)
            if (event.clickedPosition != null) {
                val interactEvent = NexoFurnitureInteractEvent(mechanic, baseEntity, event.player, itemStack, event.slot, interactionPoint)
                if (!ProtectionLib.canInteract(event.player, baseEntity.location))
                    // The event still fires when interaction is denied, with useFurniture set to
                    // DENY.
                    interactEvent.useFurniture = Event.Result.DENY
                interactEvent.call()
            }
    }
}
