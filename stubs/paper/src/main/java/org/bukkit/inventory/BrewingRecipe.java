// Stand-in for Paper's BrewingRecipe: an input potion brewed with an ingredient into the result.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class BrewingRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice input;
    private final RecipeChoice ingredient;

    public BrewingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, RecipeChoice ingredient) {
        this.key = key;
        this.result = result.clone();
        this.input = input;
        this.ingredient = ingredient;
    }

    @Override public NamespacedKey getKey() { return key; }

    @Override public ItemStack getResult() { return result.clone(); }

    public RecipeChoice getInput() { return input; }

    public RecipeChoice getIngredient() { return ingredient; }
}
