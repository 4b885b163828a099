// Stand-in for Bukkit's MetadataValue: a value a plug-in attached to an object.
package org.bukkit.metadata;

public interface MetadataValue {
    Object value();
}
