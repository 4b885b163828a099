/*
 * Registers a brewing recipe twice: once through the NMS recipe utilities and once as a
 * CustomBrewingRecipe in RecipesManager. Both the input and ingredient sub-sections must exist and
 * pass warnUnsupportedOptions("brewing"), or neither registration happens.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.recipes.CustomBrewingRecipe
import com.nexomc.nexo.recipes.RecipesManager
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull
import org.bukkit.configuration.ConfigurationSection

class BrewingLoader(section: ConfigurationSection) : RecipeLoader(section) {

    override fun registerRecipe() {
        val inputSection = section.section("input") ?: return
        val input = inputSection.recipeIngredient()?.warnUnsupportedOptions("brewing") ?: return
        val ingredientSection = section.section("ingredient") ?: return
        val ingredient = ingredientSection.recipeIngredient()?.warnUnsupportedOptions("brewing") ?: return

        // The server-side registration runs before the custom record is built.
        NMSHandlers.handler().recipeUtils().addBrewingRecipe(key, result, input, ingredient)
        // warnRecipeLevelPreserve runs on the record before it is registered.
        CustomBrewingRecipe(key.key, result, input, ingredient, section.stringOrNull("permission"))
            .also { it.warnRecipeLevelPreserve() }
            .also(RecipesManager::registerRecipe)
    }
}
