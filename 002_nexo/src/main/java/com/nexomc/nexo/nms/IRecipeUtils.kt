/*
 * Wraps recipe registration with the server: adding and removing recipes, brewing and dye recipes,
 * and syncing recipes to players. Optional capabilities default to off: no deferred sync, a null
 * predicate choice, and dye registration returning false. DefaultRecipeUtils sends adds and
 * removes through Bukkit with the resend flag false and leaves syncing empty.
 */
package com.nexomc.nexo.nms

import com.nexomc.nexo.recipes.RecipeIngredient
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.inventory.BrewingRecipe
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.Recipe
import org.bukkit.inventory.RecipeChoice

interface IRecipeUtils {
    fun addRecipe(recipe: Recipe)
    fun removeRecipe(key: NamespacedKey)
    fun addBrewingRecipe(key: NamespacedKey,result: ItemStack, input: RecipeIngredient, ingredient: RecipeIngredient)
    fun syncRecipes(resendToPlayers: Boolean = true)
    val supportsDeferredSync: Boolean get() = false

    fun predicateChoice(example: ItemStack, predicate: (ItemStack) -> Boolean): RecipeChoice? = null

    fun addDyeRecipe(key: NamespacedKey, target: RecipeChoice, result: Material): Boolean = false

    /**
     * Matches only the exact key string minecraft:armor_dye, so any other key yields false unless
     * an implementation overrides this.
     */
    fun isDyeRecipe(key: NamespacedKey): Boolean = key.asString() == "minecraft:armor_dye"

    fun resetBrewingRecipes() {}

    class DefaultRecipeUtils : IRecipeUtils {
        override fun addRecipe(recipe: Recipe) {
            Bukkit.addRecipe(recipe, false)
        }

        override fun removeRecipe(key: NamespacedKey) {
            Bukkit.removeRecipe(key, false)
        }

        override fun addBrewingRecipe(
            key: NamespacedKey,
            result: ItemStack,
            input: RecipeIngredient,
            ingredient: RecipeIngredient
        ) {
            // Brewing recipes also go through addRecipe, with each ingredient supplying its
            // registrableChoice as the recipe choice.
            addRecipe(BrewingRecipe(key, result, input.registrableChoice, ingredient.registrableChoice))
        }

        /**
         * Empty body, so the resendToPlayers flag has no effect in this implementation.
         */
        override fun syncRecipes(resendToPlayers: Boolean) {}
    }
}
