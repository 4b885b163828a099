// Stand-in for Bukkit's PersistentDataAdapterContext: the context handed to PersistentDataType conversions.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
}
