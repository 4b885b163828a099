// Stand-in for the resource-pack library team.unnamed.creative: an item model node choosing by a numeric property against thresholds.
package team.unnamed.creative.item;

import org.jetbrains.annotations.Nullable;
import team.unnamed.creative.item.property.ItemNumericProperty;

import java.util.List;
import java.util.Objects;

public final class RangeDispatchItemModel implements ItemModel {
    private final ItemNumericProperty property;
    private final float scale;
    private final List<Entry> entries;
    private final ItemModel fallback;
    private final ItemTransformation transformation;

    public RangeDispatchItemModel(ItemNumericProperty property, float scale, List<Entry> entries, @Nullable ItemModel fallback, @Nullable ItemTransformation transformation) {
        this.property = property;
        this.scale = scale;
        this.entries = List.copyOf(entries);
        this.fallback = fallback;
        this.transformation = transformation;
    }

    public ItemNumericProperty property() { return property; }
    public float scale() { return scale; }
    public List<Entry> entries() { return entries; }
    public @Nullable ItemModel fallback() { return fallback; }
    public @Nullable ItemTransformation transformation() { return transformation; }

    public record Entry(float threshold, ItemModel model) {
        public static Entry entry(float threshold, ItemModel model) {
            return new Entry(threshold, model);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof RangeDispatchItemModel other && Objects.equals(property, other.property) && Float.compare(scale, other.scale) == 0 && Objects.equals(entries, other.entries) && Objects.equals(fallback, other.fallback) && Objects.equals(transformation, other.transformation); }
    @Override public int hashCode() { return Objects.hash(property, scale, entries, fallback, transformation); }
    @Override public String toString() { return "RangeDispatchItemModel[" + "property=" + property + ", " + "scale=" + scale + ", " + "entries=" + entries + ", " + "fallback=" + fallback + ", " + "transformation=" + transformation + "]"; }
}
