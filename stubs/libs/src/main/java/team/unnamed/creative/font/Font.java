// Stand-in for the resource-pack library team.unnamed.creative: a font (assets/<ns>/font/<id>.json), its providers in order.
package team.unnamed.creative.font;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.part.ResourcePackPart;

import java.util.List;

public record Font(Key key, List<FontProvider> providers) implements Keyed, ResourcePackPart {
    public static final Key MINECRAFT_DEFAULT = Key.key("minecraft", "default");

    public Font {
        providers = List.copyOf(providers);
    }

    public static Font font(Key key, List<FontProvider> providers) {
        return new Font(key, providers);
    }

    public static Font font(Key key, FontProvider... providers) {
        return new Font(key, List.of(providers));
    }

    @Override
    public void addTo(ResourceContainer container) {
        container.font(this);
    }
}
