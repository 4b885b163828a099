// Stand-in for the server's ItemStack: an item, a count and its components, mirrored from the Bukkit stack it was copied from.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.PatchedDataComponentMap;

public final class ItemStack implements DataComponentMap {
    public static final ItemStack EMPTY = new ItemStack(new Item(), 0, null);

    private final Item item;
    private final int count;
    private final PatchedDataComponentMap components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    private final org.bukkit.inventory.ItemStack bukkitStack;

    public ItemStack(Item item, int count, org.bukkit.inventory.ItemStack bukkitStack) {
        this.item = item;
        this.count = count;
        this.bukkitStack = bukkitStack;
    }

    public Item getItem() { return item; }

    public boolean isEmpty() { return count <= 0; }

    public PatchedDataComponentMap getComponents() { return components; }

    /** A stack of the same item, count and components, whose components change apart from this one's. */
    @SuppressWarnings("unchecked")
    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count, bukkitStack);
        components.asMap().forEach((type, value) -> copy.components.set((DataComponentType<Object>) type, value));
        return copy;
    }

    @Override public Map<DataComponentType<?>, Object> asMap() { return components.asMap(); }

    public <T> T set(DataComponentType<T> type, T value) { return components.set(type, value); }

    public boolean hasNonDefault(DataComponentType<?> type) { return components.hasNonDefault(type); }

    public org.bukkit.inventory.ItemStack getBukkitStack() { return bukkitStack == null ? org.bukkit.inventory.ItemStack.empty() : bukkitStack; }
}
