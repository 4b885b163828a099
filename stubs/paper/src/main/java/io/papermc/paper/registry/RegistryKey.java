// Stand-in for Paper's RegistryKey: names one server registry.
package io.papermc.paper.registry;

public interface RegistryKey<T> {}
