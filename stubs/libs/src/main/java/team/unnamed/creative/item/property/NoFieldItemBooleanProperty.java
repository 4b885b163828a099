// Stand-in for the resource-pack library team.unnamed.creative: a boolean property with no fields, named by its key (e.g. broken, using_item).
package team.unnamed.creative.item.property;

import net.kyori.adventure.key.Key;

import java.util.Objects;

public final class NoFieldItemBooleanProperty implements ItemBooleanProperty {
    private final Key key;

    public NoFieldItemBooleanProperty(Key key) {
        this.key = key;
    }

    public Key key() { return key; }

    @Override public boolean equals(Object o) { return o instanceof NoFieldItemBooleanProperty other && Objects.equals(key, other.key); }
    @Override public int hashCode() { return Objects.hash(key); }
    @Override public String toString() { return "NoFieldItemBooleanProperty[" + "key=" + key + "]"; }
}
