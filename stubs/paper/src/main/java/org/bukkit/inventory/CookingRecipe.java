// Stand-in for Bukkit's CookingRecipe: one input cooked into the result, with experience and a cooking time.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.recipe.CookingBookCategory;

public abstract class CookingRecipe<T extends CookingRecipe<T>> implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice input;
    /**
     * Fixed at construction in this stub, whereas Bukkit's CookingRecipe also offers
     * setInputChoice, setExperience and setCookingTime.
     */
    private final float experience;
    private final int cookingTime;
    private String group = "";
    private CookingBookCategory category = CookingBookCategory.MISC;

    protected CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        this.key = key;
        this.result = result.clone();
        this.input = input;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override public NamespacedKey getKey() { return key; }

    @Override public ItemStack getResult() { return result.clone(); }

    public RecipeChoice getInputChoice() { return input; }

    public float getExperience() { return experience; }

    public int getCookingTime() { return cookingTime; }

    public String getGroup() { return group; }

    public void setGroup(String group) { this.group = group; }

    public CookingBookCategory getCategory() { return category; }

    public void setCategory(CookingBookCategory category) { this.category = category; }
}
