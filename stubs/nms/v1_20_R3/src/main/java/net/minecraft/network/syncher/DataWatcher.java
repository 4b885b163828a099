// Stand-in for the server's DataWatcher (Mojang: SynchedEntityData): an entity's data by slot; b is one value of it, id a(), serializer b(), value c().
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DataWatcher {
    private final Map<Integer, b<?>> values = new LinkedHashMap<>();
    private final Set<Integer> dirty = new LinkedHashSet<>();

    public record b<T>(int a, DataWatcherSerializer<T> b, T c) {}

    @SuppressWarnings("unchecked")
    public <T> T b(DataWatcherObject<T> accessor) {
        b<?> value = values.get(accessor.a());
        return value == null ? null : (T) value.c();
    }

    public <T> void b(DataWatcherObject<T> accessor, T value) {
        values.put(accessor.a(), new b<>(accessor.a(), accessor.b(), value));
        dirty.add(accessor.a());
    }

    /** Whether a value changed since the last b(). */
    public boolean a() { return !dirty.isEmpty(); }

    /** The changed values, or null when none changed. */
    public List<b<?>> b() {
        if (dirty.isEmpty()) return null;
        List<b<?>> changed = dirty.stream().<b<?>>map(values::get).toList();
        dirty.clear();
        return changed;
    }

    /** Every value set, or null when none is. */
    public List<b<?>> c() { return values.isEmpty() ? null : new ArrayList<>(values.values()); }
}
