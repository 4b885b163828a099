/*
 * Holds a smithing recipe that passes template, base and addition to the parent as an ordered
 * three-item list. matches tests each slot against its own ingredient, and buildResult either
 * clones the result or rebuilds it from the base.
 */
package com.nexomc.nexo.recipes

import org.bukkit.inventory.ItemStack

class CustomSmithingRecipe(
    name: String,
    result: ItemStack,
    val template: RecipeIngredient,
    val base: RecipeIngredient,
    val addition: RecipeIngredient,
    val isTrim: Boolean,
    private val copyComponents: Boolean = true,
    permission: String? = null,
) : CustomRecipe(name, "", result, listOf(template, base, addition), permission) {
    override val recipeType = RecipeType.SMITHING
    override val isOrdered = true

    /**
     * Adds both flags, so recipes that differ only in trim or copying get different fingerprints.
     */
    override fun fingerprint(): List<Any?> = super.fingerprint() + listOf(isTrim, copyComponents)

    fun matches(template: ItemStack?, base: ItemStack?, addition: ItemStack?): Boolean =
        this.template.test(template) && this.base.test(base) && this.addition.test(addition)

    fun buildResult(base: ItemStack): ItemStack {
        if (!copyComponents) return result.clone()

        // Keeps the base item's data under the result's type, then copies over only the components
        // that the result overrides.
        return base.withType(result.type).also { updated ->
            updated.copyDataFrom(result) { type -> result.isDataOverridden(type) }
            updated.amount = result.amount
        }
    }
}
