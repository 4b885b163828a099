// Stand-in for Bukkit's SmithingTransformRecipe: template, base and addition make the result, optionally keeping the base's components.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public class SmithingTransformRecipe extends SmithingRecipe {
    private final RecipeChoice template;
    private final boolean copyDataComponents;

    public SmithingTransformRecipe(NamespacedKey key, ItemStack result, RecipeChoice template, RecipeChoice base, RecipeChoice addition, boolean copyDataComponents) {
        super(key, result, base, addition);
        this.template = template;
        this.copyDataComponents = copyDataComponents;
    }

    public RecipeChoice getTemplate() { return template; }
}
