// The host's chest-like inventory made by Bukkit.createInventory: a holder, a title and numbered slots, in memory.
package paper.host;

import java.util.HashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class HostInventory implements Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] slots;

    public HostInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public Component title() { return title; }

    @Override public InventoryHolder getHolder() { return holder; }

    @Override public int getSize() { return slots.length; }

    @Override public ItemStack getItem(int index) { return slots[index]; }

    @Override public void setItem(int index, ItemStack item) { slots[index] = item == null || item.isEmpty() ? null : item; }

    /** Puts each item in the first empty slot. */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        // Unlike Bukkit, which first tops up similar stacks, each whole item takes the first empty
        // slot or is returned under its argument index.
        for (int i = 0; i < items.length; i++) {
            int slot = 0;
            while (slot < slots.length && slots[slot] != null) slot++;
            if (slot == slots.length) left.put(i, items[i]);
            else slots[slot] = items[i];
        }
        return left;
    }

    @Override public ItemStack[] getContents() { return slots.clone(); }

    @Override public Location getLocation() { return null; }
}
