// Stand-in for Bukkit's SmithingTrimRecipe: template, base and addition apply a trim pattern to the base.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class SmithingTrimRecipe extends SmithingRecipe {
    private final RecipeChoice template;
    private final TrimPattern trimPattern;

    public SmithingTrimRecipe(NamespacedKey key, RecipeChoice template, RecipeChoice base, RecipeChoice addition, TrimPattern trimPattern) {
        super(key, new ItemStack(Material.AIR), base, addition);
        this.template = template;
        this.trimPattern = trimPattern;
    }

    public RecipeChoice getTemplate() { return template; }
}
