// Stand-in for the resource-pack library team.unnamed.creative: an item model node that renders a model by key.
package team.unnamed.creative.item;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

public final class ReferenceItemModel implements ItemModel {
    private final Key model;
    private final List<TintSource> tints;
    private final ItemTransformation transformation;

    public ReferenceItemModel(Key model, List<TintSource> tints, @Nullable ItemTransformation transformation) {
        this.model = model;
        this.tints = List.copyOf(tints);
        this.transformation = transformation;
    }

    public Key model() { return model; }
    public List<TintSource> tints() { return tints; }
    public @Nullable ItemTransformation transformation() { return transformation; }

    @Override public boolean equals(Object o) { return o instanceof ReferenceItemModel other && Objects.equals(model, other.model) && Objects.equals(tints, other.tints) && Objects.equals(transformation, other.transformation); }
    @Override public int hashCode() { return Objects.hash(model, tints, transformation); }
    @Override public String toString() { return "ReferenceItemModel[" + "model=" + model + ", " + "tints=" + tints + ", " + "transformation=" + transformation + "]"; }
}
