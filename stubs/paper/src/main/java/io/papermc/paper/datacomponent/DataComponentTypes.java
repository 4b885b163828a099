// Stand-in for Paper's DataComponentTypes: the item data components the plug-in reads and writes.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.CustomModelData;
import io.papermc.paper.datacomponent.item.Equippable;
import io.papermc.paper.datacomponent.item.ItemLore;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

public final class DataComponentTypes {
    public static final DataComponentType.Valued<Key> ITEM_MODEL = valued("item_model");
    public static final DataComponentType.Valued<CustomModelData> CUSTOM_MODEL_DATA = valued("custom_model_data");
    public static final DataComponentType.Valued<Component> ITEM_NAME = valued("item_name");
    public static final DataComponentType.Valued<Component> CUSTOM_NAME = valued("custom_name");
    public static final DataComponentType.Valued<ItemLore> LORE = valued("lore");
    public static final DataComponentType.Valued<Equippable> EQUIPPABLE = valued("equippable");

    private DataComponentTypes() {}

    private static <T> DataComponentType.Valued<T> valued(String name) {
        Key key = Key.key(name);
        return () -> key;
    }
}
