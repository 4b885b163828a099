// Stand-in for Bukkit's MemorySection: a ConfigurationSection whose values live in an insertion-ordered map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * No defaults, comments or path-separator option exist here, so paths always split on '.'; Bukkit
 * takes the separator from the root's options and can fall back to the root's default section.
 */
public class MemorySection implements ConfigurationSection {
    /** This section's own keys; nested sections are stored as MemorySection values. */
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String name;
    private final String fullPath;

    /** Root constructor: only a Configuration may be its own root. */
    protected MemorySection() {
        if (!(this instanceof Configuration self)) {
            throw new IllegalStateException("A root section must be a Configuration");
        }
        root = self;
        parent = null;
        name = "";
        fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String name) {
        if (parent == null) throw new IllegalArgumentException("parent is null");
        this.parent = parent;
        this.root = parent.getRoot();
        this.name = name;
        String base = parent.getCurrentPath();
        this.fullPath = base.isEmpty() ? name : base + '.' + name;
    }

    // ---- path walking ----

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The section holding the last element of path; missing sections are made when create is set, else null. */
    private MemorySection owner(String path, boolean create) {
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf('.', start)) >= 0) {
            String key = path.substring(start, dot);
            Object next = section.map.get(key);
            if (next instanceof MemorySection child) {
                section = child;
            } else if (create) {
                section = section.newChild(key);
            } else {
                return null;
            }
            start = dot + 1;
        }
        return section;
    }

    private MemorySection newChild(String key) {
        MemorySection child = new MemorySection(this, key);
        map.put(key, child);
        return child;
    }

    private static void requirePath(String path) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Path cannot be empty");
    }

    // ---- structure ----

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect(keys, null, "", deep);
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        collect(null, values, "", deep);
        return values;
    }

    private void collect(Set<String> keys, Map<String, Object> values, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String path = prefix + entry.getKey();
            if (keys != null) keys.add(path);
            if (values != null) values.put(path, entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection child) {
                child.collect(keys, values, path + '.', true);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        // With no defaults this is the same test as isSet; Bukkit's contains also counts a value
        // held only in the root's defaults.
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    // ---- raw access ----

    @Override
    public Object get(String path) {
        // Gives null when nothing is stored; Bukkit's get(path) falls back to the value at the
        // same path in the root's defaults.
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.isEmpty()) return this;
        MemorySection section = owner(path, false);
        if (section == null) return def;
        Object value = section.map.get(lastKey(path));
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        requirePath(path);
        String key = lastKey(path);
        if (value == null) {
            MemorySection section = owner(path, false);
            if (section != null) section.map.remove(key);
            return;
        }
        MemorySection section = owner(path, true);
        if (value instanceof Map<?, ?> values) {
            section.createSection(key, values);
        } else if (value instanceof ConfigurationSection other) {
            // Copied, so the stored section knows its own place in this tree.
            section.createSection(key, other.getValues(false));
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        requirePath(path);
        return owner(path, true).newChild(lastKey(path));
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        // Snapshot first: values may be a view of a section that the new section replaces.
        Map<?, ?> copy = new LinkedHashMap<>(values);
        ConfigurationSection section = createSection(path);
        copy.forEach((k, v) -> section.set(String.valueOf(k), v));
        return section;
    }

    // ---- typed access ----

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        // The fallback is fixed at 0; Bukkit's one-argument typed getters first try the value at
        // the same path in the root's defaults.
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> list ? list : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        if (list == null) return new ArrayList<>();
        List<String> strings = new ArrayList<>(list.size());
        for (Object item : list) {
            if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                strings.add(String.valueOf(item));
            }
        }
        return strings;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // Only a stored section counts; when nothing is stored but the defaults hold a section at
        // path, Bukkit creates and returns a section there, while this gives null.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
