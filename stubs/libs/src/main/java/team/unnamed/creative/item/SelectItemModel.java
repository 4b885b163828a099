// Stand-in for the resource-pack library team.unnamed.creative: an item model node choosing by a string property's value.
package team.unnamed.creative.item;

import com.google.gson.JsonElement;
import org.jetbrains.annotations.Nullable;
import team.unnamed.creative.item.property.ItemStringProperty;

import java.util.List;
import java.util.Objects;

public final class SelectItemModel implements ItemModel {
    private final ItemStringProperty property;
    private final List<Case> cases;
    private final ItemModel fallback;
    private final ItemTransformation transformation;

    public SelectItemModel(ItemStringProperty property, List<Case> cases, @Nullable ItemModel fallback, @Nullable ItemTransformation transformation) {
        this.property = property;
        this.cases = List.copyOf(cases);
        this.fallback = fallback;
        this.transformation = transformation;
    }

    public ItemStringProperty property() { return property; }
    public List<Case> cases() { return cases; }
    public @Nullable ItemModel fallback() { return fallback; }
    public @Nullable ItemTransformation transformation() { return transformation; }

    /** A case: the model shown when the property equals one of the "when" values. */
    public record Case(ItemModel model, List<JsonElement> when) {
        public Case {
            when = List.copyOf(when);
        }

        public static Case _case(ItemModel model, List<JsonElement> when) {
            return new Case(model, when);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof SelectItemModel other && Objects.equals(property, other.property) && Objects.equals(cases, other.cases) && Objects.equals(fallback, other.fallback) && Objects.equals(transformation, other.transformation); }
    @Override public int hashCode() { return Objects.hash(property, cases, fallback, transformation); }
    @Override public String toString() { return "SelectItemModel[" + "property=" + property + ", " + "cases=" + cases + ", " + "fallback=" + fallback + ", " + "transformation=" + transformation + "]"; }
}
