// Stand-in for Bukkit's StonecuttingRecipe: one input cut into the result.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class StonecuttingRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    /**
     * Fixed here; Bukkit's StonecuttingRecipe also offers setInputChoice.
     */
    private final RecipeChoice input;
    private String group = "";

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        this.key = key;
        this.result = result.clone();
        this.input = input;
    }

    @Override public NamespacedKey getKey() { return key; }

    @Override public ItemStack getResult() { return result.clone(); }

    public RecipeChoice getInputChoice() { return input; }

    public String getGroup() { return group; }

    public void setGroup(String group) { this.group = group; }
}
