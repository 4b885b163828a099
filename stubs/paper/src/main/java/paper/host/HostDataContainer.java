// The host's PersistentDataContainer: primitives by key in memory.
package paper.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class HostDataContainer implements PersistentDataContainer {
    private static final PersistentDataAdapterContext CONTEXT = new PersistentDataAdapterContext() {};
    private final Map<NamespacedKey, Object> values = new ConcurrentHashMap<>();

    @Override public boolean equals(Object o) { return o instanceof HostDataContainer other && values.equals(other.values); }

    @Override public int hashCode() { return values.hashCode(); }

    public HostDataContainer copy() {
        HostDataContainer copy = new HostDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    public void putAll(HostDataContainer other) { values.putAll(other.values); }

    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // A null value fails here with a NullPointerException from the map or from unboxing, where
        // Bukkit rejects it with IllegalArgumentException.
        values.put(key, type.toPrimitive(value, CONTEXT));
    }

    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getPrimitiveType().isInstance(value)) throw new IllegalArgumentException("The value at " + key + " is not a " + type.getPrimitiveType().getSimpleName());
        return type.fromPrimitive(type.getPrimitiveType().cast(value), CONTEXT);
    }

    @Override public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = has(key, type) ? get(key, type) : null;
        return value == null ? defaultValue : value;
    }

    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }

    @Override public void remove(NamespacedKey key) { values.remove(key); }

    @Override public PersistentDataAdapterContext getAdapterContext() { return CONTEXT; }
}
