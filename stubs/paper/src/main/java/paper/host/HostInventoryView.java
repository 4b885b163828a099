// The host's inventory view: a player looking at an inventory, with an item on the cursor.
package paper.host;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class HostInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private ItemStack cursor = ItemStack.empty();

    public HostInventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override public Inventory getTopInventory() { return top; }

    @Override public HumanEntity getPlayer() { return player; }

    @Override public ItemStack getCursor() { return cursor; }

    @Override public void setCursor(ItemStack item) { cursor = item == null ? ItemStack.empty() : item; }
}
