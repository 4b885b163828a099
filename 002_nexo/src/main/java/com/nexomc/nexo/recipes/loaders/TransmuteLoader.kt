/*
 * Builds a Bukkit transmute recipe from the section's result, input and material, then passes it
 * to loadRecipe together with a custom record that also carries the group, preserved components
 * and optional permission.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomTransmuteRecipe
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.TransmuteRecipe

class TransmuteLoader(section: ConfigurationSection) : RecipeLoader(section) {

    override fun registerRecipe() {
        // Registers nothing when the result is empty.
        if (result.isEmpty()) return

        // If the input or material section is missing, registration stops here without any
        // message.
        val input = section.section("input")?.recipeIngredient()?.warnUnsupportedOptions("transmute") ?: return
        val material = section.section("material")?.recipeIngredient()?.warnUnsupportedOptions("transmute") ?: return

        val recipe = TransmuteRecipe(key, result.type, input.registrableChoice, material.registrableChoice)
        recipe.group = section.stringOrEmpty("group")

        // The custom record reuses the Bukkit recipe's key name and group.
        loadRecipe(recipe, CustomTransmuteRecipe(recipe.key.key, recipe.group, result, input, material, preservedComponents(), section.stringOrNull("permission")))
    }

}
