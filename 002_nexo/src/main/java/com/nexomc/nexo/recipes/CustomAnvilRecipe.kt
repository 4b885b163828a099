package com.nexomc.nexo.recipes

import io.papermc.paper.datacomponent.DataComponentType
import org.bukkit.inventory.ItemStack

/**
 * An anvil recipe: the [input] combined with the [material] costs [levelCost] levels and gives the result,
 * repairs the input by [repairAmount], or both; [preserved] components are copied from the input.
 */
class CustomAnvilRecipe(
    name: String,
    result: ItemStack,
    val input: RecipeIngredient,
    val material: RecipeIngredient,
    val levelCost: Int,
    val repairAmount: Int,
    val preserved: List<DataComponentType>,
    permission: String? = null,
) : CustomRecipe(name, "", result, listOf(input, material), permission) {
    override val recipeType = RecipeType.ANVIL
    override val isOrdered = true
    override val preservesComponents: Boolean get() = preserved.isNotEmpty()
}
