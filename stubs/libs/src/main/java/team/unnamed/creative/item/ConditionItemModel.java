// Stand-in for the resource-pack library team.unnamed.creative: an item model node choosing by a boolean property.
package team.unnamed.creative.item;

import org.jetbrains.annotations.Nullable;
import team.unnamed.creative.item.property.ItemBooleanProperty;

import java.util.Objects;

public final class ConditionItemModel implements ItemModel {
    private final ItemBooleanProperty condition;
    private final ItemModel onTrue;
    private final ItemModel onFalse;
    private final ItemTransformation transformation;

    public ConditionItemModel(ItemBooleanProperty condition, ItemModel onTrue, ItemModel onFalse, @Nullable ItemTransformation transformation) {
        this.condition = condition;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
        this.transformation = transformation;
    }

    public ItemBooleanProperty condition() { return condition; }
    public ItemModel onTrue() { return onTrue; }
    public ItemModel onFalse() { return onFalse; }
    public @Nullable ItemTransformation transformation() { return transformation; }

    @Override public boolean equals(Object o) { return o instanceof ConditionItemModel other && Objects.equals(condition, other.condition) && Objects.equals(onTrue, other.onTrue) && Objects.equals(onFalse, other.onFalse) && Objects.equals(transformation, other.transformation); }
    @Override public int hashCode() { return Objects.hash(condition, onTrue, onFalse, transformation); }
    @Override public String toString() { return "ConditionItemModel[" + "condition=" + condition + ", " + "onTrue=" + onTrue + ", " + "onFalse=" + onFalse + ", " + "transformation=" + transformation + "]"; }
}
