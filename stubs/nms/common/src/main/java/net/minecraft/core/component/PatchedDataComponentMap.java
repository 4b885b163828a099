// Stand-in for the server's PatchedDataComponentMap: a prototype's components with changes on top.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

public class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();

    public PatchedDataComponentMap(DataComponentMap prototype) { this.prototype = prototype; }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        map.patch.putAll(patch.changes());
        return map;
    }

    @Override public Map<DataComponentType<?>, Object> asMap() {
        Map<DataComponentType<?>, Object> all = new LinkedHashMap<>(prototype.asMap());
        all.putAll(patch);
        all.values().removeIf(java.util.Objects::isNull);
        return all;
    }

    /**
     * The value always goes into the patch here, even one equal to the prototype's, which the
     * server's set drops from the patch instead, so hasNonDefault and asPatch can differ.
     */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        patch.put(type, value);
        return previous;
    }

    public boolean hasNonDefault(DataComponentType<?> type) { return patch.containsKey(type); }

    public DataComponentPatch asPatch() { return new DataComponentPatch(new LinkedHashMap<>(patch)); }
}
