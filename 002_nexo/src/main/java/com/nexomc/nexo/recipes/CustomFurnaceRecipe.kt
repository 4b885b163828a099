/*
 * Declares a furnace recipe that leaves all cooking data to CustomCookingRecipe and fixes the type
 * as FURNACE.
 */
package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

class CustomFurnaceRecipe(
    name: String,
    group: String,
    result: ItemStack,
    input: RecipeIngredient,
    experience: Float,
    cookingTime: Int,
    permission: String? = null,
) : CustomCookingRecipe(name, group, result, input, experience, cookingTime, permission) {
    override val recipeType = RecipeType.FURNACE
}
