// Stand-in for the resource-pack library team.unnamed.creative: an equipment model (assets/<ns>/equipment/<id>.json), its layers by layer type.
package team.unnamed.creative.equipment;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.part.ResourcePackPart;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record Equipment(Key key, Map<EquipmentLayerType, List<EquipmentLayer>> layers) implements Keyed, ResourcePackPart {
    public Equipment {
        Map<EquipmentLayerType, List<EquipmentLayer>> copy = new LinkedHashMap<>();
        layers.forEach((type, list) -> copy.put(type, List.copyOf(list)));
        layers = Collections.unmodifiableMap(copy);
    }

    public static Equipment equipment(Key key, Map<EquipmentLayerType, List<EquipmentLayer>> layers) {
        return new Equipment(key, layers);
    }

    @Override
    public void addTo(ResourceContainer container) {
        container.equipment(this);
    }
}
