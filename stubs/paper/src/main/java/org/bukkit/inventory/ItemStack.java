// Stand-in for Bukkit's ItemStack: a type, an amount and a meta with persistent data.
package org.bukkit.inventory;

import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import paper.host.HostItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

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
