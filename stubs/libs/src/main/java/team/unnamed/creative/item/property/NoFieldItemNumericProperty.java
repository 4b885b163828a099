// Stand-in for the resource-pack library team.unnamed.creative: a numeric property with no fields, named by its key (e.g. crossbow/pull).
package team.unnamed.creative.item.property;

import net.kyori.adventure.key.Key;

import java.util.Objects;

public final class NoFieldItemNumericProperty implements ItemNumericProperty {
    private final Key key;

    public NoFieldItemNumericProperty(Key key) {
        this.key = key;
    }

    public Key key() { return key; }

    @Override public boolean equals(Object o) { return o instanceof NoFieldItemNumericProperty other && Objects.equals(key, other.key); }
    @Override public int hashCode() { return Objects.hash(key); }
    @Override public String toString() { return "NoFieldItemNumericProperty[" + "key=" + key + "]"; }
}
