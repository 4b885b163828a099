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

    public static final DataComponentType.Valued<Integer> DAMAGE = valued("damage");
    public static final DataComponentType.Valued<Integer> MAX_DAMAGE = valued("max_damage");
    public static final DataComponentType.NonValued UNBREAKABLE = nonValued("unbreakable");
    public static final DataComponentType.Valued<org.bukkit.DyeColor> BASE_COLOR = valued("base_color");
    public static final DataComponentType.Valued<io.papermc.paper.datacomponent.item.DyedItemColor> DYED_COLOR = valued("dyed_color");
    public static final DataComponentType.Valued<io.papermc.paper.datacomponent.item.MapItemColor> MAP_COLOR = valued("map_color");

    private DataComponentTypes() {}

    private static DataComponentType.NonValued nonValued(String name) {
        Key key = Key.key(name);
        return () -> key;
    }

    /**
     * Unlike Paper, which fetches each type from the server's data component registry, this builds
     * a bare type that holds only its key, so "lore" becomes minecraft:lore.
     */
    private static <T> DataComponentType.Valued<T> valued(String name) {
        Key key = Key.key(name);
        return () -> key;
    }
}
