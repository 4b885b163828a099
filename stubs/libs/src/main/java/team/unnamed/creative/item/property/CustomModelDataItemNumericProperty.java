// Stand-in for the resource-pack library team.unnamed.creative: the numeric property "custom_model_data" (a float of the component, by index).
package team.unnamed.creative.item.property;

import java.util.Objects;

public final class CustomModelDataItemNumericProperty implements ItemNumericProperty {
    private final int index;

    public CustomModelDataItemNumericProperty(int index) {
        this.index = index;
    }

    public int index() { return index; }

    @Override public boolean equals(Object o) { return o instanceof CustomModelDataItemNumericProperty other && index == other.index; }
    @Override public int hashCode() { return Objects.hash(index); }
    @Override public String toString() { return "CustomModelDataItemNumericProperty[" + "index=" + index + "]"; }
}
