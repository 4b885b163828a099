/*
 * Declares a shaped recipe with a fixed SHAPED type and ordered ingredients.
 */
package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

class CustomShapedRecipe(
    name: String,
    group: String,
    result: ItemStack,
    ingredients: List<RecipeIngredient?>,
    permission: String? = null,
) : CustomRecipe(name, group, result, ingredients, permission) {
    override val recipeType = RecipeType.SHAPED
    /**
     * Setting this to true makes equals and hashCode compare ingredient choices slot by slot.
     */
    override val isOrdered = true
}
