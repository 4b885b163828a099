/*
 * Builds a smithing recipe from template, base and addition sections, and stops without loading if
 * any of them is missing or yields no ingredient. A "trim_pattern" key selects a trim recipe,
 * resolved through Paper's trim-pattern registry. Without one, a non-empty result selects a
 * transform recipe that may copy components. In either branch, the Bukkit recipe and a matching
 * CustomSmithingRecipe, carrying the trim flag and optional permission, go to loadRecipe together.
 */
package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomSmithingRecipe
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull
import com.nexomc.nexo.utils.logs.Logs

import io.papermc.paper.registry.RegistryAccess
import io.papermc.paper.registry.RegistryKey

import org.bukkit.NamespacedKey
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.SmithingTransformRecipe
import org.bukkit.inventory.SmithingTrimRecipe

class SmithingLoader(section: ConfigurationSection) : RecipeLoader(section) {

    public override fun registerRecipe() {
        // The three ingredients are resolved in order (template, base, addition), and the first
        // one that is missing ends registration.
        val template = section.section("template")?.recipeIngredient()?.warnUnsupportedOptions("smithing") ?: return
        val base = section.section("base")?.recipeIngredient()?.warnUnsupportedOptions("smithing") ?: return
        val addition = section.section("addition")?.recipeIngredient()?.warnUnsupportedOptions("smithing") ?: return
        val permission = section.stringOrNull("permission")
        val patternString = section.stringOrNull("trim_pattern")
        val pattern = patternString?.let { namePattern ->
            val patternKey = NamespacedKey.fromString(namePattern)
            val registry = RegistryAccess.registryAccess().getRegistry(RegistryKey.TRIM_PATTERN)
            patternKey?.let { registry[it] }
                ?: run {
                    Logs.logWarn("Recipe <i>${section.name}</i> specifies an unknown trim-pattern <i>$namePattern</i>, skipping it")
                    // Because let and run are inline, this return leaves registerRecipe itself.
                    // Both an unparsable key and an unregistered pattern therefore load nothing.
                    return
                }
        }

        // A trim pattern takes precedence over the result. SmithingTrimRecipe takes no result, but
        // the result is still stored in the custom recipe.
        if (pattern != null) {
            val recipe = SmithingTrimRecipe(
                key,
                template.registrableChoice,
                base.registrableChoice,
                addition.registrableChoice,
                pattern
            )

            val smithingRecipe = CustomSmithingRecipe(key.key, result, template, base, addition, true, permission = permission)
            loadRecipe(recipe, smithingRecipe)
        } else if (!result.isEmpty) {
            // If "copy_components" is absent it defaults to true, and the same value is passed to
            // both the Bukkit and the custom recipe.
            val copyComponents = section.getBoolean("copy_components", true)
            val recipe = SmithingTransformRecipe(key, result, template.registrableChoice, base.registrableChoice, addition.registrableChoice, copyComponents)

            val smithingRecipe = CustomSmithingRecipe(key.key, result, template, base, addition, false, copyComponents, permission)
            loadRecipe(recipe, smithingRecipe)
        } else {
            // This is reached only when no trim pattern was given and the result is empty.
            Logs.logWarn("Recipe <i>${section.name}</i> has no valid result, skipping it")
        }
    }
}
