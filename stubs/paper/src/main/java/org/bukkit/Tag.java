// Stand-in for Bukkit's Tag: a named set of values, such as item types.
package org.bukkit;

public interface Tag<T> {
    boolean isTagged(T item);
}
