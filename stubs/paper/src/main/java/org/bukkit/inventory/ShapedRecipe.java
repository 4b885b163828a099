// Stand-in for Bukkit's ShapedRecipe: rows of symbols, each symbol mapped to a RecipeChoice.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class ShapedRecipe extends CraftingRecipe {
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { super(key, result); }

    public ShapedRecipe shape(String... shape) {
        // Only the row count is checked; Bukkit also requires each row to hold 1 to 3 characters
        // and all rows to have equal length.
        if (shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
        rows = shape.clone();
        ingredients.keySet().removeIf(symbol -> String.join("", rows).indexOf(symbol) < 0);
        return this;
    }

    public String[] getShape() { return rows.clone(); }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
        if (String.join("", rows).indexOf(key) < 0) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        ingredients.put(key, ingredient);
        return this;
    }
}
