/*
 * Creates a Bukkit FurnaceRecipe from a config section and passes it to loadRecipe together with a
 * CustomFurnaceRecipe. The recipe is dropped without registration when the input section is
 * missing or unreadable, or when it fails warnUnsupportedOptions("cooking").
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomFurnaceRecipe
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.FurnaceRecipe
import org.bukkit.inventory.recipe.CookingBookCategory

class FurnaceLoader(section: ConfigurationSection) : RecipeLoader(section) {

    override fun registerRecipe() {
        val inputSection = section.section("input") ?: return
        val ingredient = inputSection.recipeIngredient() ?: return
        val input = ingredient.warnUnsupportedOptions("cooking") ?: return
        val experience = section.getDouble("experience").toFloat()
        // Both values default to 0 when absent.
        val cookingTime = section.getInt("cookingTime")


        // The Bukkit side takes the ingredient's registrableChoice, and the full ingredient is
        // kept for the custom recipe.
        val recipe = FurnaceRecipe(key, result, input.registrableChoice, experience, cookingTime)
        recipe.group = section.stringOrEmpty("group")
        // The category is matched ignoring case, so "Food" selects FOOD. Any other name keeps the
        // existing category.
        recipe.category = section.stringOrNull("category")?.let { name -> CookingBookCategory.values().firstOrNull { it.name.equals(name, ignoreCase = true) } } ?: recipe.category
        loadRecipe(
            recipe,
            CustomFurnaceRecipe(
                key.key, recipe.group, result, input, experience, cookingTime, section.stringOrNull("permission")
            )
        )
    }
}
