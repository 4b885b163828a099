// Stand-in for the resource-pack library team.unnamed.creative: one layer of an equipment model, its texture key.
package team.unnamed.creative.equipment;

import net.kyori.adventure.key.Key;

public record EquipmentLayer(Key texture) {
    public static EquipmentLayer layer(Key texture) {
        return new EquipmentLayer(texture);
    }
}
