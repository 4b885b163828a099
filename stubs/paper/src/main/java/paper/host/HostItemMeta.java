// The host's ItemMeta: an item's persistent data.
package paper.host;

import org.bukkit.inventory.meta.ItemMeta;

public final class HostItemMeta implements ItemMeta {
    private HostDataContainer data = new HostDataContainer();

    @Override public HostDataContainer getPersistentDataContainer() { return data; }

    @Override public HostItemMeta clone() {
        HostItemMeta copy = new HostItemMeta();
        copy.data = data.copy();
        return copy;
    }
}
