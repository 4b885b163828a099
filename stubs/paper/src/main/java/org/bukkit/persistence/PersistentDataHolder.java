// Stand-in for Bukkit's PersistentDataHolder.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
