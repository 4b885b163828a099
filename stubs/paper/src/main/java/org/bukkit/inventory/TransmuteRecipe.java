// Stand-in for Bukkit's TransmuteRecipe: an input and a material crafted into the result's material.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class TransmuteRecipe extends CraftingRecipe {
    private final RecipeChoice input;
    private final RecipeChoice material;

    public TransmuteRecipe(NamespacedKey key, Material result, RecipeChoice input, RecipeChoice material) {
        super(key, new ItemStack(result));
        this.input = input;
        this.material = material;
    }

    public RecipeChoice getInput() { return input; }

    public RecipeChoice getMaterial() { return material; }
}
