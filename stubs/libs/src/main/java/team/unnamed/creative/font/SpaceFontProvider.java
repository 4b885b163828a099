// Stand-in for the resource-pack library team.unnamed.creative: a "space" font provider: characters that only move the cursor by their advance.
package team.unnamed.creative.font;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class SpaceFontProvider implements FontProvider {
    private final Map<String, Integer> advances;

    public SpaceFontProvider(Map<String, Integer> advances) {
        this.advances = Collections.unmodifiableMap(new LinkedHashMap<>(advances));
    }

    public Map<String, Integer> advances() { return advances; }

    @Override public boolean equals(Object o) { return o instanceof SpaceFontProvider other && Objects.equals(advances, other.advances); }
    @Override public int hashCode() { return Objects.hash(advances); }
    @Override public String toString() { return "SpaceFontProvider[" + "advances=" + advances + "]"; }
}
