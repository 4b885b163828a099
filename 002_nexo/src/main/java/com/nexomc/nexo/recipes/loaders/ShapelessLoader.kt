/*
 * Builds a Bukkit shapeless crafting recipe from a config section by reading the group and an
 * optional crafting-book category, then collecting ingredients from named child sections or from a
 * list. Each usable ingredient is added to the Bukkit recipe and to a parallel list. The list,
 * together with the optional permission, forms the CustomShapelessRecipe passed to loadRecipe.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomShapelessRecipe
import com.nexomc.nexo.recipes.RecipeIngredient
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.sectionListOrSingle
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull

import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ShapelessRecipe
import org.bukkit.inventory.recipe.CraftingBookCategory

class ShapelessLoader(section: ConfigurationSection) : RecipeLoader(section) {

    public override fun registerRecipe() {
        val recipe = ShapelessRecipe(key, result)
        recipe.group = section.stringOrEmpty("group")
        // The category is matched case-insensitively against CraftingBookCategory, and a missing
        // or unknown name keeps the default.
        recipe.category = section.stringOrNull("category")
            ?.let { name -> CraftingBookCategory.entries.firstOrNull { it.name.equals(name, true) } }
            ?: recipe.category

        // Falls back to a list (or single) section when "ingredients" has no child sections
        val ingredients = section.section("ingredients")?.childSections()?.values
            ?: section.sectionListOrSingle("ingredients").ifEmpty { return }

        // This list follows the same order as the addIngredient calls. Any section that yields no
        // ingredient is left out of both the list and the Bukkit recipe.
        val recipeIngredients = mutableListOf<RecipeIngredient>()
        for (itemSection in ingredients) {
            val ingredient = itemSection.recipeIngredient() ?: continue
            recipe.addIngredient(ingredient.registrableChoice)
            recipeIngredients += ingredient
        }

        loadRecipe(
            recipe, CustomShapelessRecipe(
                key.key, recipe.group, result,
                recipeIngredients,
                section.stringOrNull("permission")
            )
        )
    }
}
