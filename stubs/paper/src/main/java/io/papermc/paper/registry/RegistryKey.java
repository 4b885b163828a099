// Stand-in for Paper's RegistryKey: names one server registry.
package io.papermc.paper.registry;

/**
 * Unlike Paper's, these keys carry no registry key().
 */
public interface RegistryKey<T> {
    RegistryKey<io.papermc.paper.dialog.Dialog> DIALOG = new RegistryKey<>() {};
    RegistryKey<org.bukkit.inventory.meta.trim.TrimPattern> TRIM_PATTERN = new RegistryKey<>() {};
    RegistryKey<org.bukkit.Art> PAINTING_VARIANT = new RegistryKey<>() {};
    RegistryKey<org.bukkit.entity.EntityType> ENTITY_TYPE = new RegistryKey<>() {};
}
