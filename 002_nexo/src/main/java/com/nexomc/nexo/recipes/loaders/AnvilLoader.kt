/*
 * Reads an anvil recipe from its config section and registers it with RecipesManager as a
 * CustomAnvilRecipe. The input and material ingredients each come from their own sub-section and
 * pass through warnIngredientPreserve. The input also loses any damage or replacement. A missing
 * section or unreadable ingredient ends registration without a message. A recipe is skipped with a
 * warning only when it has both an empty result and no positive repair amount. The cost is
 * compared with AnvilRecipeEvents.maxRepairCost() only to warn.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomAnvilRecipe
import com.nexomc.nexo.recipes.RecipeIngredient
import com.nexomc.nexo.recipes.RecipesManager
import com.nexomc.nexo.recipes.listeners.AnvilRecipeEvents
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull
import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.configuration.ConfigurationSection

class AnvilLoader(section: ConfigurationSection) : RecipeLoader(section) {

    // `preserve` belongs on the anvil-recipe itself, so it is stripped from its ingredients with a warning.
    private fun warnIngredientPreserve(ingredient: RecipeIngredient): RecipeIngredient {
        // An ingredient with no preserved entries is returned unchanged, with no warning and no
        // copy.
        if (ingredient.preserved.isEmpty()) return ingredient
        Logs.logWarn("Recipe <i>${section.name}</i> lists <i>preserve</i> on an anvil-ingredient, it belongs on the recipe itself")
        return ingredient.copy(preserved = emptyList())
    }

    override fun registerRecipe() {
        val inputSection = section.section("input") ?: return
        val input = warnIngredientPreserve(inputSection.recipeIngredient() ?: return)
        // The anvil-input can neither be damaged nor replaced, so those options are dropped.
        val inputStrippedDamage = if (input.damage > 0 || input.replacement != null) {
            Logs.logWarn("Recipe <i>${section.name}</i> cannot damage or replace its anvil-input, those options are dropped")
            input.copy(damage = 0, replacement = null)
        } else input
        val materialSection = section.section("material") ?: return
        val material = warnIngredientPreserve(materialSection.recipeIngredient() ?: return)
        // Negative repair values clamp to 0, so `repair: -5` counts as having no repair amount in
        // the check below.
        val repairAmount = section.getInt("repair", 0).coerceAtLeast(0)
        // Either a non-empty result or a positive repair amount is enough to keep the recipe.
        if (result.isEmpty && repairAmount <= 0) {
            Logs.logWarn("Recipe <i>${section.name}</i> has neither a valid result nor a repair-amount, skipping it")
            return
        }
        // A missing cost defaults to 1 level, and a negative cost becomes 0.
        val levelCost = section.getInt("cost", 1).coerceAtLeast(0)
        // Costs at or above the configured maximum show up as too expensive outside creative-mode.
        val maxCost = AnvilRecipeEvents.maxRepairCost()
        // With a maximum of 40, a cost of 40 warns but still registers.
        if (levelCost >= maxCost) {
            Logs.logWarn(
                "Recipe <i>${section.name}</i> costs $levelCost levels, which is at or above " +
                    "<i>Recipes.anvil_max_repair_cost</i> ($maxCost). It will show up as too expensive outside creative-mode"
            )
        }
        // This passes the damage-stripped input, not the raw `input`.
        RecipesManager.registerRecipe(
            CustomAnvilRecipe(
                key.key, result, inputStrippedDamage, material, levelCost, repairAmount, preservedComponents(), section.stringOrNull("permission")
            )
        )
    }
}
