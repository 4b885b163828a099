package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

/**
 * A shaped recipe crafted by a crafter block; with no player crafting it has no permission.
 */
class CustomCrafterRecipe(
    name: String,
    group: String,
    result: ItemStack,
    ingredients: List<RecipeIngredient?>,
) : CustomRecipe(name, group, result, ingredients) {
    override val recipeType = RecipeType.CRAFTER
    override val isOrdered = true
}
