package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

/**
 * A brewing-stand recipe: the [ingredient] brewed into the [input] potion gives the result.
 */
class CustomBrewingRecipe(
    name: String,
    result: ItemStack,
    val input: RecipeIngredient,
    val ingredient: RecipeIngredient,
    permission: String? = null,
) : CustomRecipe(name, "", result, listOf(input, ingredient), permission) {
    override val recipeType = RecipeType.BREWING
    override val isOrdered = true
}
