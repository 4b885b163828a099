// Stand-in for the resource-pack library team.unnamed.creative: an item model node rendering several models together.
package team.unnamed.creative.item;

import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

public final class CompositeItemModel implements ItemModel {
    private final List<ItemModel> models;
    private final ItemTransformation transformation;

    public CompositeItemModel(List<ItemModel> models, @Nullable ItemTransformation transformation) {
        this.models = List.copyOf(models);
        this.transformation = transformation;
    }

    public List<ItemModel> models() { return models; }
    public @Nullable ItemTransformation transformation() { return transformation; }

    @Override public boolean equals(Object o) { return o instanceof CompositeItemModel other && Objects.equals(models, other.models) && Objects.equals(transformation, other.transformation); }
    @Override public int hashCode() { return Objects.hash(models, transformation); }
    @Override public String toString() { return "CompositeItemModel[" + "models=" + models + ", " + "transformation=" + transformation + "]"; }
}
