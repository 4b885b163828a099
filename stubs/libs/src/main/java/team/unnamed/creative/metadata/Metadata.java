// Stand-in for the resource-pack library team.unnamed.creative: the sections of a .mcmeta file (animation, texture, ...), kept as JSON by section name.
package team.unnamed.creative.metadata;

import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record Metadata(Map<String, JsonElement> parts) {
    public static final Metadata EMPTY = new Metadata(Map.of());

    public Metadata {
        parts = Collections.unmodifiableMap(new LinkedHashMap<>(parts));
    }

    public static Metadata metadata(Map<String, JsonElement> parts) {
        return new Metadata(parts);
    }

    public boolean isEmpty() {
        return parts.isEmpty();
    }
}
