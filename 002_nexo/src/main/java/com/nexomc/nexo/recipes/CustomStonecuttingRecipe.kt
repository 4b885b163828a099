/*
 * Stonecutter recipe that wraps its one ingredient in a single-element list for CustomRecipe.
 */
package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

/** A single-ingredient stonecutter recipe. */
class CustomStonecuttingRecipe(
    name: String,
    group: String,
    result: ItemStack,
    input: RecipeIngredient,
    permission: String? = null,
) : CustomRecipe(name, group, result, listOf(input), permission) {

    /**
     * A lone ingredient has no position to match, so the recipe is flagged unordered.
     */
    override val isOrdered: Boolean = false

    override val recipeType = RecipeType.STONECUTTING
}
