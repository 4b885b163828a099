// Stand-in for Bukkit's CraftingRecipe: a keyed crafting-table recipe with a group and a book category.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.recipe.CraftingBookCategory;

public abstract class CraftingRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String group = "";
    private CraftingBookCategory category = CraftingBookCategory.MISC;

    protected CraftingRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    @Override public NamespacedKey getKey() { return key; }

    @Override public ItemStack getResult() { return result.clone(); }

    public String getGroup() { return group; }

    /**
     * A null group is stored as given here, while Bukkit's setGroup rejects null.
     */
    public void setGroup(String group) { this.group = group; }

    public CraftingBookCategory getCategory() { return category; }

    public void setCategory(CraftingBookCategory category) { this.category = category; }
}
