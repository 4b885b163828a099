// Stand-in for the server's DataComponentMap: components by type.
package net.minecraft.core.component;

import java.util.Map;

public interface DataComponentMap {
    DataComponentMap EMPTY = Map::of;

    Map<DataComponentType<?>, Object> asMap();

    @SuppressWarnings("unchecked")
    default <T> T get(DataComponentType<? extends T> type) { return (T) asMap().get(type); }

    default boolean has(DataComponentType<?> type) { return asMap().containsKey(type); }
}
