// Stand-in for Paper's RegistryAccess: the server's registries by RegistryKey.
package io.papermc.paper.registry;

import org.bukkit.Registry;
import paper.host.HostRegistries;

public interface RegistryAccess {
    static RegistryAccess registryAccess() { return HostRegistries.INSTANCE; }

    <T> Registry<T> getRegistry(RegistryKey<T> key);
}
