// Stand-in for Bukkit's RecipeChoice: what a recipe slot accepts, by material or by exact item.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {
    /** An item this choice accepts. */
    ItemStack getItemStack();

    @Override
    boolean test(ItemStack item);

    /** Accepts any item of one of these materials. */
    final class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) { this(List.of(choices)); }

        /**
         * There is no check here for an empty list, which Bukkit's constructor rejects; with an
         * empty list, getItemStack fails on choices.get(0).
         */
        public MaterialChoice(List<Material> choices) { this.choices = List.copyOf(choices); }

        public List<Material> getChoices() { return choices; }

        @Override public ItemStack getItemStack() { return new ItemStack(choices.get(0)); }

        @Override public boolean test(ItemStack item) { return item != null && choices.contains(item.getType()); }

        @Override public boolean equals(Object o) { return o instanceof MaterialChoice other && choices.equals(other.choices); }

        @Override public int hashCode() { return choices.hashCode(); }

        @Override public String toString() { return "MaterialChoice" + choices; }
    }

    /** Accepts an item similar to one of these (amount aside). */
    final class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... choices) { this(List.of(choices)); }

        /**
         * Likewise accepts an empty list, which Bukkit rejects.
         */
        public ExactChoice(List<ItemStack> choices) { this.choices = choices.stream().map(ItemStack::clone).toList(); }

        public List<ItemStack> getChoices() { return choices; }

        @Override public ItemStack getItemStack() { return choices.get(0).clone(); }

        @Override public boolean test(ItemStack item) { return choices.stream().anyMatch(choice -> choice.isSimilar(item)); }

        @Override public boolean equals(Object o) { return o instanceof ExactChoice other && choices.equals(other.choices); }

        @Override public int hashCode() { return choices.hashCode(); }

        @Override public String toString() { return "ExactChoice" + choices; }
    }
}
