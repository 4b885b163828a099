// Stand-in for Bukkit's PersistentDataContainer: values by key, stored as their type's primitive.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer extends io.papermc.paper.persistence.PersistentDataContainerView {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    boolean has(NamespacedKey key);

    void remove(NamespacedKey key);

    PersistentDataAdapterContext getAdapterContext();
}
