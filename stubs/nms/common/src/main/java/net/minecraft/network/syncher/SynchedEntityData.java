// Stand-in for the server's SynchedEntityData: an entity's data values, with those changed since last sent.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SynchedEntityData {
    private final Map<Integer, DataValue<?>> values = new LinkedHashMap<>();
    private final Set<Integer> dirty = new LinkedHashSet<>();

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        DataValue<?> value = values.get(accessor.id());
        return value == null ? null : (T) value.value();
    }

    /**
     * Marks the id dirty even when the value is unchanged, while the server's only marks a real
     * change.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        values.put(accessor.id(), new DataValue<>(accessor.id(), accessor.serializer(), value));
        dirty.add(accessor.id());
    }

    public boolean isDirty() { return !dirty.isEmpty(); }

    /** The values changed since last packed, or null when none changed. */
    public List<DataValue<?>> packDirty() {
        if (dirty.isEmpty()) return null;
        List<DataValue<?>> packed = new ArrayList<>();
        dirty.forEach(id -> packed.add(values.get(id)));
        dirty.clear();
        return packed;
    }

    /**
     * Gives every value set, while the server's gives only those that differ from their defaults.
     */
    public List<DataValue<?>> getNonDefaultValues() { return values.isEmpty() ? null : new ArrayList<>(values.values()); }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}
}
