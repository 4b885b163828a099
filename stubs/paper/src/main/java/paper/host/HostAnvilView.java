// The host's anvil view: a player at an anvil, with an item on the cursor and the repair cost shown.
package paper.host;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public final class HostAnvilView implements AnvilView {
    private final HumanEntity player;
    private final AnvilInventory top;
    private ItemStack cursor = ItemStack.empty();
    private int repairCost;

    public HostAnvilView(HumanEntity player, AnvilInventory top) {
        this.player = player;
        this.top = top;
    }

    @Override public AnvilInventory getTopInventory() { return top; }

    @Override public HumanEntity getPlayer() { return player; }

    @Override public ItemStack getCursor() { return cursor; }

    @Override public void setCursor(ItemStack item) { cursor = item == null ? ItemStack.empty() : item; }

    @Override public int getRepairCost() { return repairCost; }

    @Override public void setRepairCost(int cost) { repairCost = cost; }
}
