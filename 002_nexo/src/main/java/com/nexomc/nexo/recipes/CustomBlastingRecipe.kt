/*
 * A blast-furnace recipe that passes every constructor value unchanged to the cooking base and
 * only sets its recipe type.
 */
package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

class CustomBlastingRecipe(
    name: String,
    group: String,
    result: ItemStack,
    input: RecipeIngredient,
    experience: Float,
    cookingTime: Int,
    permission: String? = null,
) : CustomCookingRecipe(name, group, result, input, experience, cookingTime, permission) {
    override val recipeType = RecipeType.BLASTING
}
