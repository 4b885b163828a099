// Stand-in for Bukkit's CookingBookCategory: the recipe book tab of a cooking recipe.
package org.bukkit.inventory.recipe;

public enum CookingBookCategory {
    FOOD, BLOCKS, MISC
}
