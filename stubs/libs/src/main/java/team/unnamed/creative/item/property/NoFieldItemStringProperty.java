// Stand-in for the resource-pack library team.unnamed.creative: a string property with no fields, named by its key (e.g. charge_type).
package team.unnamed.creative.item.property;

import net.kyori.adventure.key.Key;

import java.util.Objects;

public final class NoFieldItemStringProperty implements ItemStringProperty {
    private final Key key;

    public NoFieldItemStringProperty(Key key) {
        this.key = key;
    }

    public Key key() { return key; }

    @Override public boolean equals(Object o) { return o instanceof NoFieldItemStringProperty other && Objects.equals(key, other.key); }
    @Override public int hashCode() { return Objects.hash(key); }
    @Override public String toString() { return "NoFieldItemStringProperty[" + "key=" + key + "]"; }
}
