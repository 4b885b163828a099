package com.nexomc.nexo.recipes.listeners

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.recipes.CustomAnvilRecipe
import com.nexomc.nexo.recipes.RecipesManager
import com.nexomc.nexo.recipes.isNullOrEmpty
import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.inventory.AnvilInventory

object AnvilRecipeEvents : Listener {
    /** Anvil costs at or above this show as too expensive outside creative mode. */
    fun maxRepairCost(): Int = Settings.ANVIL_MAX_REPAIR_COST.toInt(40)

    /** Shows the result and level cost of the first anvil recipe the player may use that matches the input and material. */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun PrepareAnvilEvent.onPrepareAnvilRecipe() {
        val player = view.player as? Player ?: return
        val recipe = anvilRecipe(inventory, player) ?: return
        result = recipe.buildResult(inventory.firstItem)
        view.repairCost = recipe.levelCost
    }

    /**
     * Takes an anvil recipe's result by hand: cancels the click, costs the levels outside creative mode,
     * uses up the input and the material's amount, and delivers the result to the player.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun InventoryClickEvent.onTakeAnvilResult() {
        if (slotType != InventoryType.SlotType.RESULT) return
        val anvil = view.topInventory as? AnvilInventory ?: return
        val player = whoClicked as? Player ?: return
        if (anvil.result.isNullOrEmpty()) return
        val recipe = anvilRecipe(anvil, player) ?: return
        if (!isResultTakeAction(recipe.levelCost == 0)) return

        // Cancelled so the inputs are used up and the result delivered only by the code below.
        isCancelled = true
        val survival = player.gameMode != GameMode.CREATIVE
        if (survival && (player.level < recipe.levelCost || recipe.levelCost >= maxRepairCost())) return

        val result = recipe.buildResult(anvil.firstItem)
        if (survival) player.level -= recipe.levelCost
        anvil.setItem(0, null)
        val consumption = recipe.material.consume(anvil.secondItem, player)
        anvil.setItem(1, consumption.slot)
        consumption.leftover?.let { giveOrDrop(player, it) }
        deliver(player, result)
        // The inventory was changed during a cancelled click, so the client is resynced.
        player.updateInventory()
    }

    private fun anvilRecipe(inventory: AnvilInventory, player: Player): CustomAnvilRecipe? =
        RecipesManager.anvilRecipes.find { it.hasPermission(player) && it.input.test(inventory.firstItem) && it.material.test(inventory.secondItem) }
}
