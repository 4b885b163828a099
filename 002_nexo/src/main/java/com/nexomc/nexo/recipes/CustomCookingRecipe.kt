package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

/**
 * A recipe cooking one [input] into the result, shared by furnaces, blast furnaces, smokers and campfires.
 */
abstract class CustomCookingRecipe(
    name: String,
    group: String,
    result: ItemStack,
    val input: RecipeIngredient,
    val experience: Float,
    val cookingTime: Int,
    permission: String? = null,
) : CustomRecipe(name, group, result, listOf(input), permission) {
    // A single input has no position to match against.
    override val isOrdered = false
}
