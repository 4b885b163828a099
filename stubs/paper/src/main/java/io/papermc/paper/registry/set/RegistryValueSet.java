// Stand-in for Paper's RegistryValueSet: a registry set given by its values.
package io.papermc.paper.registry.set;

import io.papermc.paper.registry.RegistryKey;
import java.util.List;

public record RegistryValueSet<T>(RegistryKey<T> registryKey, List<T> values) implements RegistrySet<T> {}
