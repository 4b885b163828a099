// Stand-in for Bukkit's ItemMeta: an item's extra data.
package org.bukkit.inventory.meta;

import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {
    ItemMeta clone();
}
