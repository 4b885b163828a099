package com.nexomc.nexo.recipes.listeners

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.recipes.CustomSmithingRecipe
import com.nexomc.nexo.recipes.RecipesManager
import com.nexomc.nexo.recipes.isNullOrEmpty
import com.nexomc.nexo.utils.ItemUtils
import org.bukkit.Bukkit
import org.bukkit.Effect
import org.bukkit.Keyed
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.PrepareSmithingEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.SmithingInventory
import org.bukkit.inventory.SmithingTransformRecipe

class SmithingRecipeEvents : Listener {

    /**
     * Clears the result of a registered custom recipe the player lacks permission for,
     * otherwise shows the result of a matching fallback smithing recipe.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun PrepareSmithingEvent.onCustomSmithingRecipe() {
        val player = view.player as? Player ?: return
        // A registered custom recipe is only gated by permission here; its result is left as
        // already prepared.
        val bukkitRecipe = (inventory.recipe as? Keyed)?.key?.let { RecipesManager.getRecipe(it) }
        if (bukkitRecipe != null) {
            if (!bukkitRecipe.hasPermission(player)) result = null
            return
        }

        // The fallback result is built from the base, so nothing is shown without one.
        val base = inventory.inputEquipment ?: return

        // No registered custom recipe: try our own smithing recipes
        fallbackRecipe(inventory, player)?.buildResult(base)?.let { result = it }
    }

    /**
     * Takes the result of a fallback recipe by hand: cancels the click, consumes the template,
     * base and addition, and delivers the result to the player.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun InventoryClickEvent.onTakeFallbackResult() {
        // Every check runs before cancelling, so clicks that don't take a fallback result keep
        // their normal behaviour.
        if (slotType != InventoryType.SlotType.RESULT) return
        val smithingInv = view.topInventory as? SmithingInventory ?: return
        val player = whoClicked as? Player ?: return
        if (smithingInv.result.isNullOrEmpty()) return
        val recipe = fallbackRecipe(smithingInv, player) ?: return
        val result = recipe.buildResult(smithingInv.inputEquipment ?: return)
        // A left or right click the cursor can't absorb is left uncancelled.
        if (!takesResult(result)) return

        // Cancelled so the inputs are consumed and the result delivered only by the code below.
        isCancelled = true

        val ingredientSlots = listOf(recipe.template, recipe.base, recipe.addition)
        // The list order makes the index the slot: 0 template, 1 base, 2 addition.
        ingredientSlots.forEachIndexed { slot, ingredient ->
            val input = smithingInv.getItem(slot) ?: return@forEachIndexed
            val consumption = ingredient.consume(input, player)
            smithingInv.setItem(slot, consumption.slot)
            consumption.leftover?.let { giveOrDrop(player, it) }
        }
        deliver(player, result)

        smithingInv.location?.let { it.world.playEffect(it, Effect.SMITHING_TABLE_USE, 0) }
        // The inventory was changed during a cancelled click, so the client is resynced.
        player.updateInventory()
    }

    /**
     * Returns null if the inventory's recipe is a registered custom recipe, otherwise the first
     * non-trim smithing recipe the player may use that matches the inputs.
     */
    private fun fallbackRecipe(inventory: SmithingInventory, player: Player): CustomSmithingRecipe? {
        // Returns null for registered custom recipes so they are never handled twice.
        if ((inventory.recipe as? Keyed)?.key?.let { RecipesManager.getRecipe(it) } != null) return null
        val template = inventory.inputTemplate
        val base = inventory.inputEquipment
        val addition = inventory.inputMineral
        return RecipesManager.smithingRecipes
            .filterNot { it.isTrim }
            .find { it.hasPermission(player) && it.matches(template, base, addition) }
    }

    private fun InventoryClickEvent.takesResult(result: ItemStack): Boolean = when (click) {
        ClickType.SHIFT_LEFT, ClickType.SHIFT_RIGHT,
        ClickType.NUMBER_KEY, ClickType.SWAP_OFFHAND,
        ClickType.DROP, ClickType.CONTROL_DROP -> true
        ClickType.LEFT, ClickType.RIGHT -> view.cursor.let {
            // e.g. a cursor of 63 plus a result of 2 exceeds 64, so the click does not take it.
            it.isEmpty || it.isSimilar(result) && it.amount + result.amount <= it.maxStackSize
        }
        else -> false
    }

    // Clears vanilla smithing results for a Nexo base item unless a matching recipe's base is that same item
    @EventHandler
    fun PrepareSmithingEvent.onSmithingRecipe() {
        val inputTemplate = inventory.inputTemplate ?: return
        val inputMineral = inventory.inputMineral ?: return
        val inputEquipment = inventory.inputEquipment ?: return
        if (inputTemplate.isEmpty || inputMineral.isEmpty || inputEquipment.isEmpty) return
        if (inventory.contents.filterNotNull().any { it.isEmpty }) return
        // Acts only when at least one input is a Nexo item.
        if (inventory.contents.filterNotNull().none { NexoItems.exists(it) }) return

        val baseItemId = NexoItems.idFromItem(inputEquipment) ?: return
        if (ItemUtils.isAllowedInVanillaRecipes(inputEquipment)) return

        val vanillaRecipes = Bukkit.recipeIterator().asSequence().filterIsInstance<SmithingTransformRecipe>().filter {
            it.template.test(inputTemplate) && it.addition.test(inputMineral) && it.base.test(inputEquipment)
        }.toList()

        // If no vanilla recipe matches, the result is left as it is.
        if (vanillaRecipes.isNotEmpty() && vanillaRecipes.none { baseItemId == NexoItems.idFromItem(it.base.itemStack) })
            result = null
    }
}
