// The host's smithing table inventory: template, base, addition and result slots; its recipe is the server's smithing recipe the inputs match.
package paper.host;

import java.util.HashMap;
import java.util.Iterator;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.SmithingInventory;
import org.bukkit.inventory.SmithingRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.SmithingTrimRecipe;

/**
 * Four slots, result last; the recipe comes from testing the inputs against each server smithing
 * recipe.
 */
public final class HostSmithingInventory implements SmithingInventory {
    private final ItemStack[] slots = new ItemStack[4];

    public HostSmithingInventory(ItemStack template, ItemStack base, ItemStack addition) {
        slots[0] = template;
        slots[1] = base;
        slots[2] = addition;
    }

    @Override public ItemStack getItem(int index) { return slots[index]; }

    @Override public void setItem(int index, ItemStack item) { slots[index] = item; }

    /**
     * Returns every item as left over, unlike Bukkit, which first fills free slots.
     */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) left.put(i, items[i]);
        return left;
    }

    @Override public ItemStack[] getContents() { return slots.clone(); }

    @Override public Location getLocation() { return null; }

    @Override public ItemStack getInputTemplate() { return slots[0]; }

    @Override public ItemStack getInputEquipment() { return slots[1]; }

    @Override public ItemStack getInputMineral() { return slots[2]; }

    @Override public ItemStack getResult() { return slots[3]; }

    @Override public Recipe getRecipe() {
        for (Iterator<Recipe> it = Bukkit.recipeIterator(); it.hasNext(); ) {
            if (!(it.next() instanceof SmithingRecipe recipe)) continue;
            var template = recipe instanceof SmithingTransformRecipe t ? t.getTemplate() : ((SmithingTrimRecipe) recipe).getTemplate();
            if (template.test(slots[0]) && recipe.getBase().test(slots[1]) && recipe.getAddition().test(slots[2])) return recipe;
        }
        return null;
    }
}
