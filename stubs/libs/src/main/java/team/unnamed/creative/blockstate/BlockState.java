// Stand-in for the resource-pack library team.unnamed.creative: a blockstate file, its variants by state string and its multipart selectors.
package team.unnamed.creative.blockstate;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.part.ResourcePackPart;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record BlockState(Key key, Map<String, MultiVariant> variants, List<Selector> multipart) implements Keyed, ResourcePackPart {
    public BlockState {
        variants = Collections.unmodifiableMap(new LinkedHashMap<>(variants));
        multipart = List.copyOf(multipart);
    }

    public static BlockState of(Key key, Map<String, MultiVariant> variants, List<Selector> multipart) {
        return new BlockState(key, variants, multipart);
    }

    @Override
    public void addTo(ResourceContainer container) {
        container.blockState(this);
    }
}
