// The host's anvil inventory: input, material and result slots.
package paper.host;

import java.util.HashMap;
import org.bukkit.Location;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public final class HostAnvilInventory implements AnvilInventory {
    private final ItemStack[] slots = new ItemStack[3];

    public HostAnvilInventory(ItemStack input, ItemStack material) {
        slots[0] = input;
        slots[1] = material;
    }

    @Override public ItemStack getItem(int index) { return slots[index]; }

    @Override public void setItem(int index, ItemStack item) { slots[index] = item == null || item.isEmpty() ? null : item; }

    /** Nothing is added to an anvil from outside. */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) left.put(i, items[i]);
        return left;
    }

    @Override public ItemStack[] getContents() { return slots.clone(); }

    /**
     * Always null, where a server anvil inventory gives the anvil block's location.
     */
    @Override public Location getLocation() { return null; }
}
