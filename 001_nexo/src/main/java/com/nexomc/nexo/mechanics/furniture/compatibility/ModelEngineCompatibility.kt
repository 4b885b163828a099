/*
 * Translates ModelEngine entity interactions into Nexo furniture breaks and interactions. Each
 * event is first narrowed to ModelEngine entities whose original entity is a furniture
 * ItemDisplay. An attack from a non-adventure player allowed to break there fires a Bukkit
 * BlockBreakEvent and then a NexoFurnitureBreakEvent before removal. Any other action with a
 * clicked position fires a NexoFurnitureInteractEvent if the player may interact there.
 */
package com.nexomc.nexo.mechanics.furniture.compatibility

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.events.furniture.NexoFurnitureBreakEvent
import com.nexomc.nexo.api.events.furniture.NexoFurnitureInteractEvent
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.utils.EventUtils
import com.nexomc.protectionlib.ProtectionLib
import com.ticxo.modelengine.api.events.BaseEntityInteractEvent
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.entity.ItemDisplay
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack

class ModelEngineCompatibility : Listener {

    @EventHandler
    fun onMegFurnitureInteract(event: BaseEntityInteractEvent) {
        // Any slot other than HAND falls through to the off hand.
        val itemInUse: ItemStack = if (event.slot == EquipmentSlot.HAND) event.player.inventory.itemInMainHand
        else event.player.inventory.itemInOffHand

        // This is null when ModelEngine reports no clicked position, and no interact event is
        // fired in that case.
        val clickedPosition: Location? = event.clickedPosition?.toLocation(event.player.world)

        // Only ModelEngine entities backed by an ItemDisplay are handled, and the mechanic lookup also drops
        // displays that aren't furniture.
        val baseEntity = (event.baseEntity.original as? ItemDisplay) ?: return
        val mechanic: FurnitureMechanic = NexoFurniture.furnitureMechanic(baseEntity) ?: return

        // An attack in adventure mode fails this check and then also fails the next one, which
        // excludes ATTACK, so it does nothing.
        if (event.action == BaseEntityInteractEvent.Action.ATTACK && event.player.gameMode != GameMode.ADVENTURE && ProtectionLib.canBreak(event.player, baseEntity.location)) {
            // Removal runs as the innermost callback, so it sits behind both the generic
            // block-break event and the furniture break event.
            EventUtils.call(BlockBreakEvent(baseEntity.location.block, event.player)) {
                EventUtils.call(NexoFurnitureBreakEvent(mechanic, baseEntity, player)) {
                    NexoFurniture.remove(baseEntity, player)
                }
            }
            return
        }

        // The null check on event.clickedPosition also guarantees that the converted location
        // passed below is non-null.
        if (event.action != BaseEntityInteractEvent.Action.ATTACK && ProtectionLib.canInteract(event.player, baseEntity.location) && event.clickedPosition != null) {
            EventUtils.call(
                NexoFurnitureInteractEvent(
                    mechanic,
                    baseEntity,
                    event.player,
                    itemInUse,
                    event.slot,
                    clickedPosition
                )
            )
        }
    }
}
