// Stand-in for the server's DataComponentExactPredicate: components an item must have exactly.
package net.minecraft.core.component;

import java.util.LinkedHashMap;

public record DataComponentExactPredicate(DataComponentPatch patch) {
    public static final DataComponentExactPredicate EMPTY = new DataComponentExactPredicate(new DataComponentPatch(new LinkedHashMap<>()));

    public static DataComponentExactPredicate allOf(DataComponentMap map) { return new DataComponentExactPredicate(new DataComponentPatch(new LinkedHashMap<>(map.asMap()))); }

    public DataComponentPatch asPatch() { return patch; }
}
