/*
 * Matches a custom recipe against a crafting matrix and reports, for each used slot, which
 * ingredient it satisfies and how many items it takes. match picks the path from isOrdered:
 * ordered recipes slide the recipe's trimmed shape, plain and then mirrored, over every offset of
 * the matrix, while shapeless recipes assign filled slots to ingredients by backtracking. Either
 * path returns null when no arrangement fits.
 */
package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

object RecipeMatcher {

    const val GRID_WIDTH = 3

    data class SlotUse(val ingredient: RecipeIngredient, val amount: Int)

    /**
     * Matches a recipe against the items of a crafting matrix (2x2 or 3x3).
     * Returns a map of slot index to the ingredient + amount used on that slot, or null if no match.
     */
    fun match(recipe: CustomRecipe, matrix: Array<ItemStack?>): Map<Int, SlotUse>? {
        return if (recipe.isOrdered) matchOrdered(recipe.ingredients, matrix)
        else matchShapeless(recipe.ingredients.filterNotNull(), matrix)
    }

    private fun matchOrdered(
        ingredients: List<RecipeIngredient?>,
        matrix: Array<ItemStack?>
    ): Map<Int, SlotUse>? {
        // More than four slots means a 3-wide grid, otherwise 2-wide; recipe ingredients are
        // always indexed on a 3-wide layout.
        val width = if (matrix.size > GRID_WIDTH + 1) GRID_WIDTH else 2
        val height = matrix.size / width

        val occupied = ingredients.indices.filter { ingredients[it] != null }
        if (occupied.isEmpty()) return null

        // Bounding box of the non-null ingredients; for example, ingredients at indices 1 and 4
        // give rows 0..1 and column 1, a shape 1 wide and 2 high.
        val minRow = occupied.minOf { it / GRID_WIDTH }
        val maxRow = occupied.maxOf { it / GRID_WIDTH }
        val minCol = occupied.minOf { it % GRID_WIDTH }
        val maxCol = occupied.maxOf { it % GRID_WIDTH }
        val shapeHeight = maxRow - minRow + 1
        val shapeWidth = maxCol - minCol + 1
        if (shapeWidth > width || shapeHeight > height) return null

        for (mirrored in booleanArrayOf(false, true)) {
            for (rowOffset in 0..height - shapeHeight) {
                for (colOffset in 0..width - shapeWidth) {
                    val matched = HashMap<Int, SlotUse>(occupied.size)
                    // Every slot must agree: slots outside the placed shape must be empty, and
                    // slots inside must pass their ingredient, with columns reversed inside the
                    // shape when mirrored.
                    val success = matrix.indices.all { slot ->
                        val row = (slot / width) - rowOffset
                        val col = (slot % width) - colOffset
                        val ingredient =
                            if (row !in 0 until shapeHeight || col !in 0 until shapeWidth) null
                            else ingredients[(minRow + row) * GRID_WIDTH + minCol + (if (mirrored) shapeWidth - 1 - col else col)]
                        when {
                            ingredient == null -> matrix[slot].isNullOrEmpty()
                            ingredient.test(matrix[slot]) -> {
                                matched[slot] = SlotUse(ingredient, ingredient.amount)
                                true
                            }
                            else -> false
                        }
                    }
                    if (success) return matched
                }
            }
        }
        return null
    }

    private fun matchShapeless(
        ingredients: List<RecipeIngredient>,
        matrix: Array<ItemStack?>
    ): Map<Int, SlotUse>? {
        val slots = matrix.indices.filter { !matrix[it].isNullOrEmpty() }
        // Each ingredient needs at least one distinct filled slot, so fewer slots can never match.
        if (slots.size < ingredients.size) return null

        val owner = IntArray(matrix.size) { -1 }  // slot -> ingredient index (-1 unmatched)
        val slotCount = IntArray(ingredients.size)  // ingredient index -> number of slots assigned

        // Backtracking: each slot is consumed by exactly one ingredient,
        // and each ingredient needs at least its amount across one or more slots.
        fun assign(index: Int): Boolean {
            if (index == slots.size) {
                // A complete assignment is accepted only if every ingredient owns a slot and its
                // owned stack sizes add up to at least its amount.
                return ingredients.indices.all { i ->
                    slotCount[i] > 0 && slots.filter { owner[it] == i }.sumOf { matrix[it]!!.amount } >= ingredients[i].amount
                }
            }
            val slot = slots[index]
            for (i in ingredients.indices) {
                // An ingredient takes at most as many slots as its amount, which bounds the
                // search.
                if (slotCount[i] >= ingredients[i].amount || !ingredients[i].testIgnoringAmount(matrix[slot])) continue
                owner[slot] = i
                slotCount[i]++
                if (assign(index + 1)) return true
                slotCount[i]--
                owner[slot] = -1
            }
            return false
        }

        if (!assign(0)) return null
        val result = mutableMapOf<Int, SlotUse>()
        ingredients.forEachIndexed { i, ingredient ->
            var remaining = ingredient.amount - slotCount[i]
            slots.filter { owner[it] == i }.forEach { slot ->
                val extra = minOf(remaining, matrix[slot]!!.amount - 1)
                remaining -= extra
                result[slot] = SlotUse(ingredient, 1 + extra)
            }
        }
        return result
    }
}

/**
 * A null stack and an empty stack both count as an empty slot.
 */
fun ItemStack?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty
}
