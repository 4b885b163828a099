/*
 * Declares a shapeless recipe, whose ingredients are compared as counted choices rather than by
 * position.
 */
package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

class CustomShapelessRecipe(
    name: String,
    group: String,
    result: ItemStack,
    ingredients: List<RecipeIngredient>,
    permission: String? = null
) : CustomRecipe(name, group, result, ingredients, permission) {
    /**
     * While this is false, equals and hashCode use choice counts, and any amount above one enables
     * fallback matching.
     */
    override var isOrdered = false
        private set
    override val recipeType = RecipeType.SHAPELESS
}
