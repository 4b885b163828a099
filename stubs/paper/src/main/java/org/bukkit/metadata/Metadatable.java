// Stand-in for Bukkit's Metadatable: an object plug-ins attach values to by key.
package org.bukkit.metadata;

public interface Metadatable {
    void setMetadata(String metadataKey, MetadataValue newMetadataValue);
}
