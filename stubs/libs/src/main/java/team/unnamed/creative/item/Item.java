// Stand-in for the resource-pack library team.unnamed.creative: an item definition (assets/<ns>/items/<id>.json).
package team.unnamed.creative.item;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.part.ResourcePackPart;

public record Item(Key key, ItemModel model, boolean handAnimationOnSwap, boolean oversizedInGui, float swapAnimationScale) implements Keyed, ResourcePackPart {
    public static Item item(Key key, ItemModel model) {
        return new Item(key, model, true, false, 1f);
    }

    public static Item item(Key key, ItemModel model, boolean handAnimationOnSwap, boolean oversizedInGui, float swapAnimationScale) {
        return new Item(key, model, handAnimationOnSwap, oversizedInGui, swapAnimationScale);
    }

    @Override
    public void addTo(ResourceContainer container) {
        container.item(this);
    }
}
