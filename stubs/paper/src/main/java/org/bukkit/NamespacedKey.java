// Stand-in for Bukkit's NamespacedKey: a namespace:key pair that is also an adventure Key.
package org.bukkit;

import java.util.Locale;
import net.kyori.adventure.key.Key;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey implements Key {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Only the characters are checked here; Bukkit's constructor also rejects a key whose full
        // "namespace:key" text is too long.
        if (!validNamespace(namespace)) throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (!validKey(key)) throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "ns:key" or a bare "key" (namespace minecraft); null when either part is invalid. */
    public static NamespacedKey fromString(String string) {
        // A null or empty string gives null here, whereas Bukkit's fromString rejects it with an
        // IllegalArgumentException.
        if (string == null || string.isEmpty()) return null;
        int colon = string.indexOf(':');
        String ns = colon < 0 ? MINECRAFT : (colon == 0 ? MINECRAFT : string.substring(0, colon));
        String value = colon < 0 ? string : string.substring(colon + 1);
        if (!validNamespace(ns) || !validKey(value)) return null;
        return new NamespacedKey(ns, value);
    }

    private static boolean validNamespace(String s) {
        if (s == null || s.isEmpty()) return false;
        for (char c : s.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-')) return false;
        }
        return true;
    }

    private static boolean validKey(String s) {
        if (s == null || s.isEmpty()) return false;
        for (char c : s.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-' || c == '/')) return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }

    public String getKey() { return key; }

    @Override public String namespace() { return namespace; }

    @Override public String value() { return key; }

    @Override public String asString() { return namespace + ':' + key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key other && namespace.equals(other.namespace()) && key.equals(other.value());
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + key.hashCode(); }

    @Override
    public String toString() { return asString(); }
}
