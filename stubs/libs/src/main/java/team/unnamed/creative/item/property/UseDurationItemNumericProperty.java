// Stand-in for the resource-pack library team.unnamed.creative: the numeric property "use_duration".
package team.unnamed.creative.item.property;

import java.util.Objects;

public final class UseDurationItemNumericProperty implements ItemNumericProperty {
    private final boolean remaining;

    public UseDurationItemNumericProperty(boolean remaining) {
        this.remaining = remaining;
    }

    public boolean remaining() { return remaining; }

    @Override public boolean equals(Object o) { return o instanceof UseDurationItemNumericProperty other && remaining == other.remaining; }
    @Override public int hashCode() { return Objects.hash(remaining); }
    @Override public String toString() { return "UseDurationItemNumericProperty[" + "remaining=" + remaining + "]"; }
}
