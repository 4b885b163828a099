// Stand-in for Bukkit's ItemMeta: an item's extra data.
package org.bukkit.inventory.meta;

import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {
    ItemMeta clone();

    /** The custom name, or null. */
    net.kyori.adventure.text.Component displayName();

    void displayName(net.kyori.adventure.text.Component name);
}
