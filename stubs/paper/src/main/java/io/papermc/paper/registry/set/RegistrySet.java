// Stand-in for Paper's RegistrySet: a set of values of one registry.
package io.papermc.paper.registry.set;

import io.papermc.paper.registry.RegistryKey;
import java.util.ArrayList;
import java.util.List;

public interface RegistrySet<T> {
    static <T> RegistryValueSet<T> valueSet(RegistryKey<T> registryKey, Iterable<? extends T> values) {
        List<T> list = new ArrayList<>();
        values.forEach(list::add);
        return new RegistryValueSet<>(registryKey, List.copyOf(list));
    }
}
