package com.nexomc.nexo.recipes

import io.papermc.paper.datacomponent.DataComponentType
import io.papermc.paper.datacomponent.DataComponentTypes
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

    /** The result, or the input itself when the recipe has none, with the input's [preserved] components and repaired by [repairAmount]. */
    fun buildResult(input: ItemStack): ItemStack =
        PreservedComponents.apply(input, if (result.isEmpty) input else result, preserved).also { item ->
            val damage = item.getData(DataComponentTypes.DAMAGE) ?: return@also
            if (repairAmount > 0) item.setData(DataComponentTypes.DAMAGE, (damage - repairAmount).coerceAtLeast(0))
        }
}
