package com.nexomc.nexo.recipes.loaders

import com.nexomc.nexo.recipes.CustomCrafterRecipe
import com.nexomc.nexo.recipes.CustomRecipe
import com.nexomc.nexo.recipes.RecipeIngredient
import com.nexomc.nexo.utils.stringOrNull
import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ShapedRecipe

/**
 * A crafter block crafts with no player present, so the recipe-level `permission` is dropped.
 * Warn if one is set so config-authors know it does nothing.
 */
class CrafterLoader(section: ConfigurationSection) : ShapedLoader(section) {

    override fun customRecipe(recipe: ShapedRecipe, ingredients: List<RecipeIngredient?>): CustomRecipe {
        // An empty permission counts as unset, so only a non-empty value warns.
        // CustomCrafterRecipe takes no permission argument.
        if (!section.stringOrNull("permission").isNullOrEmpty()) {
            Logs.logWarn("Recipe <i>${section.name}</i> is crafted by a block rather than a player, so its permission is dropped")
        }
        return CustomCrafterRecipe(key.key, recipe.group, result, ingredients)
    }
}
