// Stand-in for the server's DataComponentPredicate (before 1.21.5): components an item must have exactly.
package net.minecraft.core.component;

import java.util.LinkedHashMap;

public record DataComponentPredicate(DataComponentPatch patch) {
    public static DataComponentPredicate allOf(DataComponentMap map) { return new DataComponentPredicate(new DataComponentPatch(new LinkedHashMap<>(map.asMap()))); }

    public DataComponentPatch asPatch() { return patch; }
}
