// Stand-in for Paper's PersistentDataContainerView: the reading side of a PersistentDataContainer.
package io.papermc.paper.persistence;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;

public interface PersistentDataContainerView {
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
