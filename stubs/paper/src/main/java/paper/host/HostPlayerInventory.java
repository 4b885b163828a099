// The host's player inventory: 36 slots, four armor slots and the off hand, in memory.
package paper.host;

import java.util.HashMap;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class HostPlayerInventory implements PlayerInventory {
    private static final int OFF_HAND = 40;
    private final Player holder;
    private final ItemStack[] slots = new ItemStack[41];

    HostPlayerInventory(Player holder) { this.holder = holder; }

    @Override public ItemStack getItem(int index) { return slots[index] == null ? null : slots[index].clone(); }

    @Override public void setItem(int index, ItemStack item) { slots[index] = item == null || item.isEmpty() ? null : item.clone(); }

    /** Fills similar stacks, then empty slots of the 36 storage slots. */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int slot = 0; slot < 36 && remaining > 0; slot++) {
                ItemStack held = slots[slot];
                if (held != null && !held.isSimilar(items[i])) continue;
                int has = held == null ? 0 : held.getAmount();
                int moved = Math.min(remaining, items[i].getMaxStackSize() - has);
                if (moved <= 0) continue;
                slots[slot] = items[i].asQuantity(has + moved);
                remaining -= moved;
            }
            if (remaining > 0) left.put(i, items[i].asQuantity(remaining));
        }
        return left;
    }

    @Override public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    @Override public Location getLocation() { return holder.getLocation(); }

    @Override public ItemStack getItemInOffHand() { return slots[OFF_HAND] == null ? ItemStack.empty() : slots[OFF_HAND].clone(); }

    @Override public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    private volatile int heldSlot;

    @Override public ItemStack getItemInMainHand() { return slots[heldSlot] == null ? ItemStack.empty() : slots[heldSlot].clone(); }

    @Override public ItemStack getItem(org.bukkit.inventory.EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> getItemInMainHand();
            case OFF_HAND -> getItemInOffHand();
            // Armor slots give an empty stack here even when filled, unlike Bukkit, which returns
            // the worn item.
            default -> ItemStack.empty();
        };
    }

    @Override public int getHeldItemSlot() { return heldSlot; }

    /**
     * There is no range check here, whereas Bukkit rejects slots outside 0 to 8 with
     * IllegalArgumentException.
     */
    @Override public void setHeldItemSlot(int slot) { heldSlot = slot; }
}
