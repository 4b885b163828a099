/*
 * Builds a Bukkit stonecutting recipe from a single "input" section and a group. It loads that
 * recipe with a CustomStonecuttingRecipe carrying the same key, group, result, ingredient and
 * optional permission. A missing input section or ingredient ends registration without loading.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomStonecuttingRecipe
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull

import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.StonecuttingRecipe

class StonecuttingLoader(section: ConfigurationSection) : RecipeLoader(section) {

    public override fun registerRecipe() {
        val inputSection = section.section("input") ?: return

        // The "stonecutting" label is passed to warnUnsupportedOptions for this ingredient.
        val ingredient = inputSection.recipeIngredient()?.warnUnsupportedOptions("stonecutting") ?: return

        val recipe = StonecuttingRecipe(key, result, ingredient.registrableChoice)
        // Unlike the crafting and cooking loaders, this loader reads no category key.
        recipe.group = section.stringOrEmpty("group")

        loadRecipe(
            recipe, CustomStonecuttingRecipe(
                key.key, recipe.group, result, ingredient,
                section.stringOrNull("permission")
            )
        )
    }
}
