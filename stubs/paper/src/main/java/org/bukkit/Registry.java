// Stand-in for Bukkit's Registry: the values of one server registry, by key.
package org.bukkit;

import net.kyori.adventure.key.Key;

public interface Registry<T> extends Iterable<T> {
    T get(Key key);
}
