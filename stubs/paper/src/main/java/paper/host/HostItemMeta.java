// The host's ItemMeta: an item's persistent data.
package paper.host;

import org.bukkit.inventory.meta.ItemMeta;

public final class HostItemMeta implements ItemMeta {
    private HostDataContainer data = new HostDataContainer();

    @Override public HostDataContainer getPersistentDataContainer() { return data; }

    @Override public boolean equals(Object o) { return o instanceof HostItemMeta other && data.equals(other.data); }

    @Override public int hashCode() { return data.hashCode(); }

    @Override public HostItemMeta clone() {
        HostItemMeta copy = new HostItemMeta();
        copy.data = data.copy();
        return copy;
    }
}
