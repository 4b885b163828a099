// The host's dropped item: an entity holding an item stack.
package paper.host;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class HostItem extends HostEntity implements Item {
    private final ItemStack stack;

    HostItem(Location location, ItemStack stack) {
        super(UUID.randomUUID(), location, 0.25, 0.25);
        this.stack = stack.clone();
    }

    @Override public ItemStack getItemStack() { return stack.clone(); }
}
