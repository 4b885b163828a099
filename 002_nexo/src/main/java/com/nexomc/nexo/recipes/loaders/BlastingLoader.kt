/*
 * Builds a Bukkit BlastingRecipe from a config section and hands it to loadRecipe along with a
 * matching CustomBlastingRecipe. The input sub-section must exist, be readable and pass
 * warnUnsupportedOptions("cooking"), or nothing registers.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomBlastingRecipe
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.BlastingRecipe
import org.bukkit.inventory.recipe.CookingBookCategory

class BlastingLoader(section: ConfigurationSection) : RecipeLoader(section) {

    override fun registerRecipe() {
        val inputSection = section.section("input") ?: return
        val ingredient = inputSection.recipeIngredient() ?: return
        val input = ingredient.warnUnsupportedOptions("cooking") ?: return
        // Experience is read as a decimal, and a missing key reads as 0. A missing cookingTime
        // also becomes 0.
        val experience = section.getDouble("experience").toFloat()
        val cookingTime = section.getInt("cookingTime")


        // The Bukkit recipe gets only the input's registrableChoice, while the custom recipe keeps
        // the full ingredient.
        val recipe = BlastingRecipe(key, result, input.registrableChoice, experience, cookingTime)
        recipe.group = section.stringOrEmpty("group")
        // The category name matches case-insensitively, so "misc" selects MISC. An unknown or
        // missing name keeps the recipe's current category.
        recipe.category = section.stringOrNull("category")?.let { name -> CookingBookCategory.values().firstOrNull { it.name.equals(name, ignoreCase = true) } } ?: recipe.category
        loadRecipe(
            recipe,
            CustomBlastingRecipe(
                key.key, recipe.group, result, input, experience, cookingTime, section.stringOrNull("permission")
            )
        )
    }
}
