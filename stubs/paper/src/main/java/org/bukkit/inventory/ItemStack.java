// Stand-in for Bukkit's ItemStack: a type, an amount, a meta with persistent data and Paper's data components.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import paper.host.HostItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;
    private final Map<DataComponentType, Object> data = new LinkedHashMap<>();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public static ItemStack of(Material type) { return new ItemStack(type); }

    public Material getType() { return type; }

    /** The component's value, or null when the item doesn't carry it. */
    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> type) { return (T) data.get(type); }

    public boolean hasData(DataComponentType type) { return data.containsKey(type); }

    public <T> void setData(DataComponentType.Valued<T> type, T value) { data.put(type, value); }

    public int getAmount() { return amount; }

    /** A copy of the meta, or null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new HostItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        if (type.isAir()) return false;
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** Edits a copy of the meta and sets it back; false for air. */
    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta copy = getItemMeta();
        if (copy == null) return false;
        consumer.accept(copy);
        return setItemMeta(copy);
    }
}
