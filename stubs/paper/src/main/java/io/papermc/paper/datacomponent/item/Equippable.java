// Stand-in for Paper's Equippable component: the slot an item is worn in and its equipment model.
package io.papermc.paper.datacomponent.item;

import net.kyori.adventure.key.Key;
import org.bukkit.inventory.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Key assetId) {
    public static Builder equippable(EquipmentSlot slot) { return new Builder(slot); }

    public static final class Builder {
        private final EquipmentSlot slot;
        private Key assetId;

        private Builder(EquipmentSlot slot) { this.slot = slot; }

        public Builder assetId(Key assetId) { this.assetId = assetId; return this; }

        public Equippable build() { return new Equippable(slot, assetId); }
    }
}
