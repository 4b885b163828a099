// Stand-in for the resource-pack library team.unnamed.creative: the numeric property "compass" (target spawn, lodestone, recovery or none).
package team.unnamed.creative.item.property;

import java.util.Objects;

public final class CompassItemNumericProperty implements ItemNumericProperty {
    private final boolean wobble;
    private final String target;

    public CompassItemNumericProperty(boolean wobble, String target) {
        this.wobble = wobble;
        this.target = target;
    }

    public boolean wobble() { return wobble; }
    public String target() { return target; }

    @Override public boolean equals(Object o) { return o instanceof CompassItemNumericProperty other && wobble == other.wobble && Objects.equals(target, other.target); }
    @Override public int hashCode() { return Objects.hash(wobble, target); }
    @Override public String toString() { return "CompassItemNumericProperty[" + "wobble=" + wobble + ", " + "target=" + target + "]"; }
}
