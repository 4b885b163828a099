// Stand-in for Bukkit's CampfireRecipe: a cooking recipe of the campfire.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public class CampfireRecipe extends CookingRecipe<CampfireRecipe> {
    public CampfireRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result, input, experience, cookingTime);
    }
}
