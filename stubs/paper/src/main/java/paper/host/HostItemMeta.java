// The host's ItemMeta: an item's persistent data.
package paper.host;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds only persistent data and a display name, none of Bukkit's lore, enchantments or other
 * meta.
 */
public final class HostItemMeta implements ItemMeta {
    private HostDataContainer data = new HostDataContainer();
    private net.kyori.adventure.text.Component displayName;

    @Override public HostDataContainer getPersistentDataContainer() { return data; }

    @Override public net.kyori.adventure.text.Component displayName() { return displayName; }

    @Override public void displayName(net.kyori.adventure.text.Component name) { displayName = name; }

    @Override public boolean equals(Object o) { return o instanceof HostItemMeta other && data.equals(other.data) && java.util.Objects.equals(displayName, other.displayName); }

    @Override public int hashCode() { return data.hashCode(); }

    @Override public HostItemMeta clone() {
        HostItemMeta copy = new HostItemMeta();
        copy.data = data.copy();
        copy.displayName = displayName;
        return copy;
    }
}
