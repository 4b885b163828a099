package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.recipes.CustomRecipe
import com.nexomc.nexo.recipes.PreservedComponents
import com.nexomc.nexo.recipes.RecipeIngredient
import com.nexomc.nexo.recipes.RecipesManager
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull
import io.papermc.paper.datacomponent.DataComponentType
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.Recipe
import org.bukkit.inventory.RecipeChoice

/**
 * Reads one recipe section of a recipe file. Items are named by `nexo_item: <id>` or `material: <type>`;
 * the `result` section adds `amount`, an ingredient section adds `amount`, `damage`, `replacement` (an item)
 * and `preserve` (data components).
 */
abstract class RecipeLoader(protected val section: ConfigurationSection) {
    protected val key = NamespacedKey("nexo", section.name)
    /** The `result` item, empty when it is missing or unknown. */
    protected val result: ItemStack = section.section("result")?.let { it.item()?.asQuantity(it.getInt("amount", 1)) } ?: ItemStack.empty()

    abstract fun registerRecipe()

    /** Adds [recipe] to the server and keeps [customRecipe]. */
    protected fun loadRecipe(recipe: Recipe, customRecipe: CustomRecipe) {
        NMSHandlers.handler().recipeUtils().addRecipe(recipe)
        RecipesManager.registerRecipe(customRecipe)
    }

    /**
     * The ingredient this section names, or null when it names no known item. A Nexo item matches any
     * item of that id, or with [exact] only an item equal to the one its id builds.
     */
    protected fun ConfigurationSection.recipeIngredient(exact: Boolean = false): RecipeIngredient? {
        val item = item() ?: return null
        val id = stringOrNull("nexo_item")
        val choice = if (id != null) RecipeChoice.ExactChoice(item) else RecipeChoice.MaterialChoice(item.type)
        val matcher: (ItemStack) -> Boolean = if (id != null && !exact) { it -> NexoItems.idFromItem(it) == id } else choice::test
        return RecipeIngredient(
            choice, getInt("amount", 1), getInt("damage", 0), section("replacement")?.item(),
            PreservedComponents.parse(getStringList("preserve"), this@RecipeLoader.section.name), matcher
        )
    }

    /** This ingredient, or null with a warning when it uses options [recipeType] recipes can't honour. */
    protected fun RecipeIngredient.warnUnsupportedOptions(recipeType: String): RecipeIngredient? {
        val unsupported = listOfNotNull(
            "amount".takeIf { amount > 1 }, "damage".takeIf { damage > 0 },
            "replacement".takeIf { replacement != null }, "preserve".takeIf { preserved.isNotEmpty() },
        )
        if (unsupported.isEmpty()) return this
        Logs.logWarn("Recipe <i>${section.name}</i> uses ${unsupported.joinToString()}, which $recipeType-recipes don't support, skipping it")
        return null
    }

    /** The recipe's `preserve` list: components copied from the input onto the result. */
    protected fun preservedComponents(): List<DataComponentType> =
        PreservedComponents.parse(section.getStringList("preserve"), section.name)

    /** Warns that this recipe's kind ignores a recipe-level `preserve`. */
    protected fun CustomRecipe.warnRecipeLevelPreserve() {
        if (section.getStringList("preserve").isNotEmpty())
            Logs.logWarn("Recipe <i>$name</i> lists <i>preserve</i>, which ${recipeType.name.lowercase()}-recipes ignore")
    }

    private fun ConfigurationSection.item(): ItemStack? {
        val recipe = this@RecipeLoader.section.name
        stringOrNull("nexo_item")?.let { id ->
            return NexoItems.itemFromId(id)?.build() ?: run {
                Logs.logWarn("Recipe <i>$recipe</i> names an unknown item <i>$id</i>")
                null
            }
        }
        val type = stringOrNull("material") ?: return null
        return Material.matchMaterial(type)?.let(::ItemStack) ?: run {
            Logs.logWarn("Recipe <i>$recipe</i> names an unknown material <i>$type</i>")
            null
        }
    }
}
