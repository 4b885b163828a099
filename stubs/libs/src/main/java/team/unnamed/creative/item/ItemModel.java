// Stand-in for the resource-pack library team.unnamed.creative: a node of an item definition's model tree.
package team.unnamed.creative.item;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;
import team.unnamed.creative.item.property.ItemBooleanProperty;
import team.unnamed.creative.item.property.ItemNumericProperty;
import team.unnamed.creative.item.property.ItemStringProperty;

import java.util.List;

public interface ItemModel {
    static ReferenceItemModel reference(Key model) {
        return new ReferenceItemModel(model, List.of(), null);
    }

    static ReferenceItemModel reference(Key model, List<TintSource> tints, @Nullable ItemTransformation transformation) {
        return new ReferenceItemModel(model, tints, transformation);
    }

    static RangeDispatchItemModel rangeDispatch(ItemNumericProperty property, float scale, List<RangeDispatchItemModel.Entry> entries, @Nullable ItemModel fallback, @Nullable ItemTransformation transformation) {
        return new RangeDispatchItemModel(property, scale, entries, fallback, transformation);
    }

    static SelectItemModel select(ItemStringProperty property, List<SelectItemModel.Case> cases, @Nullable ItemModel fallback, @Nullable ItemTransformation transformation) {
        return new SelectItemModel(property, cases, fallback, transformation);
    }

    static ConditionItemModel conditional(ItemBooleanProperty condition, ItemModel onTrue, ItemModel onFalse, @Nullable ItemTransformation transformation) {
        return new ConditionItemModel(condition, onTrue, onFalse, transformation);
    }

    static CompositeItemModel composite(List<ItemModel> models, @Nullable ItemTransformation transformation) {
        return new CompositeItemModel(models, transformation);
    }
}
