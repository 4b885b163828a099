/*
 * Turns a config section into a Bukkit CampfireRecipe and registers it through loadRecipe with a
 * CustomCampfireRecipe. The input must pass the same cooking checks as the other cooking loaders,
 * or the method returns without registering.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomCampfireRecipe
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.CampfireRecipe
import org.bukkit.inventory.recipe.CookingBookCategory

class CampfireLoader(section: ConfigurationSection) : RecipeLoader(section) {

    override fun registerRecipe() {
        val inputSection = section.section("input") ?: return
        val ingredient = inputSection.recipeIngredient() ?: return
        val input = ingredient.warnUnsupportedOptions("cooking") ?: return
        val experience = section.getDouble("experience").toFloat()
        // Missing experience or cookingTime both read as 0.
        val cookingTime = section.getInt("cookingTime")

        // Only the registrable choice goes into the Bukkit recipe, while the custom recipe
        // receives the whole ingredient.
        val recipe = CampfireRecipe(key, result, input.registrableChoice, experience, cookingTime)
        recipe.group = section.stringOrEmpty("group")
        // A case-insensitive lookup over CookingBookCategory values. An unmatched or absent name
        // leaves the category as it was.
        recipe.category = section.stringOrNull("category")?.let { name -> CookingBookCategory.values().firstOrNull { it.name.equals(name, ignoreCase = true) } } ?: recipe.category
        loadRecipe(recipe, CustomCampfireRecipe(key.key, recipe.group, result, input, experience, cookingTime, section.stringOrNull("permission")))
    }
}
