// Stand-in for Bukkit's CraftingBookCategory: the recipe book tab of a crafting recipe.
package org.bukkit.inventory.recipe;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC
}
