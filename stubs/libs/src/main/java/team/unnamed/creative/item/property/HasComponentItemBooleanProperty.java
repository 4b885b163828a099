// Stand-in for the resource-pack library team.unnamed.creative: the boolean property "has_component".
package team.unnamed.creative.item.property;

import java.util.Objects;

public final class HasComponentItemBooleanProperty implements ItemBooleanProperty {
    private final String component;
    private final boolean ignoreDefault;

    public HasComponentItemBooleanProperty(String component, boolean ignoreDefault) {
        this.component = component;
        this.ignoreDefault = ignoreDefault;
    }

    public String component() { return component; }
    public boolean ignoreDefault() { return ignoreDefault; }

    @Override public boolean equals(Object o) { return o instanceof HasComponentItemBooleanProperty other && Objects.equals(component, other.component) && ignoreDefault == other.ignoreDefault; }
    @Override public int hashCode() { return Objects.hash(component, ignoreDefault); }
    @Override public String toString() { return "HasComponentItemBooleanProperty[" + "component=" + component + ", " + "ignoreDefault=" + ignoreDefault + "]"; }
}
