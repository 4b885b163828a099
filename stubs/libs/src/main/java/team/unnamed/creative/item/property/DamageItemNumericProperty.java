// Stand-in for the resource-pack library team.unnamed.creative: the numeric property "damage".
package team.unnamed.creative.item.property;

import java.util.Objects;

public final class DamageItemNumericProperty implements ItemNumericProperty {
    private final boolean normalize;

    public DamageItemNumericProperty(boolean normalize) {
        this.normalize = normalize;
    }

    public boolean normalize() { return normalize; }

    @Override public boolean equals(Object o) { return o instanceof DamageItemNumericProperty other && normalize == other.normalize; }
    @Override public int hashCode() { return Objects.hash(normalize); }
    @Override public String toString() { return "DamageItemNumericProperty[" + "normalize=" + normalize + "]"; }
}
