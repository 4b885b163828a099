// Stand-in for Bukkit's ConfigurationSection: a tree of values addressed by '.'-separated paths (with Paper's getRichMessage).
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public interface ConfigurationSection {
    /** Keys in insertion order; when deep, nested keys as dotted paths relative to this section. */
    Set<String> getKeys(boolean deep);

    /** Key (or dotted path when deep) to value, nested sections included as values. */
    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    boolean isSet(String path);

    /** Path from the root to this section; "" for the root. */
    String getCurrentPath();

    /** Last path element; "" for the root. */
    String getName();

    Configuration getRoot();

    /** The enclosing section, null for the root. */
    ConfigurationSection getParent();

    /** The value at path, or null; the empty path gives this section. */
    Object get(String path);

    Object get(String path, Object def);

    /** Stores value at path, creating sections on the way; null removes, a Map becomes a section. */
    void set(String path, Object value);

    /** Creates an empty section at path, replacing what was there. */
    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> values);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path);

    int getInt(String path, int def);

    boolean isInt(String path);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    boolean isBoolean(String path);

    double getDouble(String path);

    double getDouble(String path, double def);

    long getLong(String path);

    long getLong(String path, long def);

    /** The list at path, or null when the value is missing or not a list. */
    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    boolean isList(String path);

    /** The strings (and stringified numbers, booleans, chars) of the list at path; empty when missing. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    /** Paper: the string at path parsed with MiniMessage, or null when there is none. */
    default Component getRichMessage(String path) {
        return getRichMessage(path, null);
    }

    default Component getRichMessage(String path, Component fallback) {
        String raw = getString(path);
        return raw == null ? fallback : MiniMessage.miniMessage().deserialize(raw);
    }
}
