// Stand-in for the resource-pack library team.unnamed.creative: the numeric property "time" (source daytime, moon_phase or random).
package team.unnamed.creative.item.property;

import java.util.Objects;

public final class TimeItemNumericProperty implements ItemNumericProperty {
    private final boolean wobble;
    private final String source;

    public TimeItemNumericProperty(boolean wobble, String source) {
        this.wobble = wobble;
        this.source = source;
    }

    public boolean wobble() { return wobble; }
    public String source() { return source; }

    @Override public boolean equals(Object o) { return o instanceof TimeItemNumericProperty other && wobble == other.wobble && Objects.equals(source, other.source); }
    @Override public int hashCode() { return Objects.hash(wobble, source); }
    @Override public String toString() { return "TimeItemNumericProperty[" + "wobble=" + wobble + ", " + "source=" + source + "]"; }
}
