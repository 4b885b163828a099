package com.nexomc.nexo.recipes

import com.nexomc.nexo.utils.ifNotEmpty
import io.papermc.paper.datacomponent.DataComponentType
import net.kyori.adventure.key.Key
import org.bukkit.NamespacedKey
import org.bukkit.command.CommandSender
import org.bukkit.inventory.ItemStack

abstract class CustomRecipe(
    val name: String,
    val group: String,
    val result: ItemStack,
    val ingredients: List<RecipeIngredient?>,
    val permission: String? = null
) {
    /**
     * Both keys use the nexo namespace with name as the path, so name must be a valid key path.
     */
    val key: Key = Key.key("nexo", name)
    val namespacedKey = NamespacedKey("nexo", name)

    // Whether this recipe has any ingredient with custom consumption.
    val isCustomConsumption by lazy { ingredients.any { it?.isCustomConsumption == true } }

    // Whether any ingredient applies damage.
    val hasDamageIngredient by lazy { ingredients.any { (it?.damage ?: 0) > 0 } }

    // Damage ingredients, or unordered recipes with stacked ingredient amounts, need fallback matching.
    val needsFallbackMatching by lazy { hasDamageIngredient || (!isOrdered && ingredients.any { (it?.amount ?: 1) > 1 }) }

    // Whether this recipe preserves extra components from its ingredients.
    open val preservesComponents by lazy { ingredients.any { it?.preserved?.isNotEmpty() == true } }

    abstract val isOrdered: Boolean

    /**
     * The recipe type.
     */
    abstract val recipeType: RecipeType

    /**
     * The result for this layout after preserving the configured components from the matched ingredients.
     */
    open fun resultFor(matrix: Array<ItemStack?>): ItemStack {
        // Clone so callers never change the shared result.
        val item = result.clone()
        if (!preservesComponents) return item

        // When no layout matches, the plain result is returned.
        val matched = RecipeMatcher.match(this, matrix) ?: return item
        val sources = LinkedHashMap<DataComponentType, ItemStack>()
        // Slots run in ascending order and putIfAbsent keeps the first item, so the lowest slot
        // supplies each component. For example, if slots 1 and 4 both preserve one type, it comes
        // from slot 1.
        for ((slot, use) in matched.entries.sortedBy { it.key }) {
            val from = matrix[slot] ?: continue
            use.ingredient.preserved.forEach { sources.putIfAbsent(it, from) }
        }
        sources.forEach { (type, from) -> PreservedComponents.copy(from, item, type, false) }
        return item
    }

    fun accepts(item: ItemStack?): Boolean = ingredients.any { it?.matches(item) == true }
    open fun fingerprint(): List<Any?> = listOf(name, group, permission, recipeType, result, ingredients)

    /**
     * Equality and hashCode ignore name, group and permission; fingerprint covers those.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CustomRecipe) return false
        return recipeType == other.recipeType &&
                result == other.result &&
                areEqual(ingredients, other.ingredients)
    }

    override fun hashCode(): Int {
        var hash = result.hashCode()
        hash = 31 * hash + (if (isOrdered) ingredients.map { it?.choice }.hashCode() else choiceCounts(ingredients).hashCode())
        hash = 31 * hash + recipeType.hashCode()
        return hash
    }

    // Counts how often each ingredient choice appears, ignoring order.
    private fun choiceCounts(list: List<RecipeIngredient?>): Map<Any?, Int> =
        list.map { it?.choice }.groupingBy { it }.eachCount()

    // Compares ingredient choices in order for ordered recipes, and as an unordered collection otherwise.
    private fun areEqual(
        ingredients1: List<RecipeIngredient?>,
        ingredients2: List<RecipeIngredient?>
    ): Boolean {
        if (ingredients1.size != ingredients2.size) return false

        if (isOrdered) {
            return ingredients1.indices.all { ingredients1[it]?.choice == ingredients2[it]?.choice }
        }

        // Every choice must appear the same number of times on both sides.
        return choiceCounts(ingredients1) == choiceCounts(ingredients2)
    }

    /**
     * A null or empty permission lets every sender use the recipe.
     */
    fun hasPermission(sender: CommandSender) = permission?.ifNotEmpty { sender.hasPermission(it) } ?: true
}
