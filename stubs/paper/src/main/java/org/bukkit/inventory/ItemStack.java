// Stand-in for Bukkit's ItemStack: a type, an amount, a meta with persistent data and Paper's data components.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import io.papermc.paper.datacomponent.DataComponentTypes;
import org.bukkit.entity.LivingEntity;
import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import paper.host.HostItemMeta;

public class ItemStack implements Cloneable {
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

    public static ItemStack empty() { return new ItemStack(Material.AIR, 0); }

    public boolean isEmpty() { return type.isAir() || amount <= 0; }

    public void setAmount(int amount) { this.amount = amount; }

    /** One stack holds 64, or 1 of a damageable item. */
    public int getMaxStackSize() { return hasData(DataComponentTypes.MAX_DAMAGE) ? 1 : 64; }

    /** A copy with this amount. */
    public ItemStack asQuantity(int amount) {
        ItemStack copy = clone();
        copy.amount = amount;
        return copy;
    }

    /** A copy of this item's data and amount under another type. */
    public ItemStack withType(Material type) {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        copy.data.putAll(data);
        return copy;
    }

    /** Damages this item as if the entity used it; a broken item comes back empty. */
    public ItemStack damage(int amount, LivingEntity entity) {
        Integer max = getData(DataComponentTypes.MAX_DAMAGE);
        if (max == null || hasData(DataComponentTypes.UNBREAKABLE)) return this;
        int damage = Objects.requireNonNullElse(getData(DataComponentTypes.DAMAGE), 0) + amount;
        if (damage >= max) return empty();
        setData(DataComponentTypes.DAMAGE, damage);
        return this;
    }

    /** Copies the source's components that the filter accepts. */
    public void copyDataFrom(ItemStack source, Predicate<DataComponentType> filter) {
        source.data.forEach((type, value) -> { if (filter.test(type)) data.put(type, value); });
    }

    /** Whether the item sets this component itself (the host's types carry no default components). */
    public boolean isDataOverridden(DataComponentType type) { return data.containsKey(type); }

    /** Same type, components and persistent data; the amount aside. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && data.equals(other.data) && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack other && amount == other.amount && isSimilar(other); }

    @Override public int hashCode() { return Objects.hash(type, amount, data); }

    @Override public ItemStack clone() { return withType(type); }

    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (data.isEmpty() ? "" : ", " + data) + "}"; }

    public Material getType() { return type; }

    /** The name the item shows: its custom name, else its item name, else its type's. */
    public net.kyori.adventure.text.Component effectiveName() {
        net.kyori.adventure.text.Component name = getData(DataComponentTypes.CUSTOM_NAME);
        if (name == null) name = getData(DataComponentTypes.ITEM_NAME);
        return name != null ? name : net.kyori.adventure.text.Component.translatable("item.minecraft." + type.name().toLowerCase(java.util.Locale.ROOT));
    }

    /** The component's value, or null when the item doesn't carry it. */
    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> type) { return (T) data.get(type); }

    public boolean hasData(DataComponentType type) { return data.containsKey(type); }

    public <T> void setData(DataComponentType.Valued<T> type, T value) { data.put(type, value); }

    public void setData(DataComponentType.NonValued type) { data.put(type, Boolean.TRUE); }

    public void unsetData(DataComponentType type) { data.remove(type); }

    /** Edits the persistent data in a copy of the meta and sets it back. */
    public void editPersistentDataContainer(Consumer<org.bukkit.persistence.PersistentDataContainer> consumer) { editMeta(meta -> consumer.accept(meta.getPersistentDataContainer())); }

    /** Back to the item type's default, which on the stand-in carries no components. */
    public void resetData(DataComponentType type) { data.remove(type); }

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
