/*
 * Builds a Bukkit smoking recipe from an "input" section, experience, cooking time, group and an
 * optional cooking-book category. It then loads that recipe together with a CustomSmokingRecipe
 * carrying the same values and the optional permission. A missing input or ingredient ends
 * registration without loading anything.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomSmokingRecipe
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull

import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.SmokingRecipe
import org.bukkit.inventory.recipe.CookingBookCategory

class SmokingLoader(section: ConfigurationSection) : RecipeLoader(section) {

    public override fun registerRecipe() {
        val ingredient = section.section("input")?.recipeIngredient()?.warnUnsupportedOptions("cooking") ?: return
        // getDouble and getInt return 0 for absent keys. Experience is narrowed to Float to match
        // the SmokingRecipe constructor.
        val exp = section.getDouble("experience").toFloat()
        val ticks = section.getInt("cookingTime")

        val recipe = SmokingRecipe(key, result, ingredient.registrableChoice, exp, ticks)
        recipe.group = section.stringOrEmpty("group")
        // The category is matched case-insensitively against CookingBookCategory, so "food"
        // selects FOOD, and an unknown name keeps the default.
        recipe.category = section.stringOrNull("category")
            ?.let { name -> CookingBookCategory.entries.firstOrNull { it.name.equals(name, true) } }
            ?: recipe.category

        loadRecipe(
            recipe, CustomSmokingRecipe(
                key.key, recipe.group, result, ingredient, exp, ticks,
                section.stringOrNull("permission")
            )
        )
    }
}
