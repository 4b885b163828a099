/*
 * Builds a Bukkit shaped crafting recipe from a config section by reading the group, the shape
 * rows and an optional crafting-book category, then binding each ingredient child section to its
 * shape character. The same ingredients are flattened into a 3x3 list, which customRecipe combines
 * with the group, result and optional permission. That custom recipe and the Bukkit recipe are
 * then passed to loadRecipe together. The class is open, so a subclass can override customRecipe
 * and build a different custom recipe from the same grid.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomRecipe
import com.nexomc.nexo.recipes.CustomShapedRecipe
import com.nexomc.nexo.recipes.RecipeIngredient
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull

import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ShapedRecipe
import org.bukkit.inventory.recipe.CraftingBookCategory

open class ShapedLoader(section: ConfigurationSection) : RecipeLoader(section) {

    public override fun registerRecipe() {
        val recipe = ShapedRecipe(key, result)
        recipe.group = section.stringOrEmpty("group")
        // The shape must be set before shapeIngredients runs, because Bukkit's setIngredient
        // accepts only characters that appear in the shape.
        recipe.shape(*section.getStringList("shape").toTypedArray())
        // The category name is matched case-insensitively, so "misc" selects MISC. A missing or
        // unknown name keeps the recipe's current category.
        recipe.category = section.stringOrNull("category")
            ?.let { name -> CraftingBookCategory.entries.firstOrNull { it.name.equals(name, true) } }
            ?: recipe.category

        // shapeIngredients is evaluated as an argument before customRecipe runs, so the Bukkit
        // recipe already has its ingredients set.
        loadRecipe(recipe, customRecipe(recipe, shapeIngredients(recipe)))
    }

    protected open fun customRecipe(recipe: ShapedRecipe, ingredients: List<RecipeIngredient?>): CustomRecipe {
        return CustomShapedRecipe(
            key.key,
            recipe.group,
            result,
            ingredients,
            section.stringOrNull("permission")
        )
    }

    // Returns the 3x3 grid flattened row by row, with null for empty slots
    private fun shapeIngredients(recipe: ShapedRecipe): List<RecipeIngredient?> {
        val ingredientMap = mutableMapOf<Char, RecipeIngredient>()

        // Only the first character of each key is used. Blank keys and sections that yield no
        // ingredient are skipped, and a later key with the same first character replaces the
        // earlier mapping.
        section.section("ingredients")?.childSections()?.forEach { (key, itemSection) ->
            val char = key.firstOrNull() ?: return@forEach
            val ingredient = itemSection.recipeIngredient(true) ?: return@forEach
            ingredientMap[char] = ingredient
            recipe.setIngredient(char, ingredient.registrableChoice)
        }

        // Short or missing rows pad with null. For example, shape ["AB"] gives [A, B, null, null,
        // null, null, null, null, null], and unmapped characters such as spaces also map to null.
        return (0..2).flatMap { rowIndex ->
            val row = recipe.shape.getOrNull(rowIndex) ?: ""
            (0..2).map { colIndex -> ingredientMap[row.getOrNull(colIndex)] }
        }
    }
}
