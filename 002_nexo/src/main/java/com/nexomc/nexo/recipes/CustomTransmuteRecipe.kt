package com.nexomc.nexo.recipes

import io.papermc.paper.datacomponent.DataComponentType
import org.bukkit.inventory.ItemStack

/**
 * A "transmute" recipe: an [input] item combined with a [material] in the grid yields the result.
 * [preserved] lists the data components copied from the input item onto the result.
 */
class CustomTransmuteRecipe(
    name: String,
    group: String,
    result: ItemStack,
    val input: RecipeIngredient,
    val material: RecipeIngredient,
    private val preserved: List<DataComponentType>,
    permission: String? = null,
) : CustomRecipe(name, group, result, listOf(input, material), permission) {

    override val isOrdered: Boolean = false
    override val recipeType = RecipeType.TRANSMUTE

    override val preservesComponents: Boolean get() = preserved.isNotEmpty()

    /**
     * Adding the preserved list means two recipes differing only in preserved components get
     * different fingerprints.
     */
    override fun fingerprint() = super.fingerprint() + listOf(preserved)

    /** Result with the preserved components copied from [inputItem]. */
    fun buildResult(inputItem: ItemStack): ItemStack = PreservedComponents.apply(inputItem, result, preserved)

    /** The ingredient stack in a grid matching this transmute pattern, or null. */
    fun inputItem(matrix: Array<ItemStack?>): ItemStack? {
        // Each occupied slot is tried as the input. The material must match a different occupied
        // slot, so one stack never counts as both.
        for (input in matrix.indices.filterNot { matrix[it].isNullOrEmpty() }) {
            if (!this.input.test(matrix[input])) continue
            if ((0 until matrix.size).any { it != input && !matrix[it].isNullOrEmpty() && material.test(matrix[it]) })
                return matrix[input]
        }
        return null
    }

    /**
     * With no input/material pair in the grid, the result is an unmodified copy.
     */
    override fun resultFor(matrix: Array<ItemStack?>): ItemStack = inputItem(matrix)?.let { buildResult(it) } ?: result.clone()
}
