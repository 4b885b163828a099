// Stand-in for Paper's RegistryBuilder: builds one value of a registry.
package io.papermc.paper.registry;

public interface RegistryBuilder<T> {}
