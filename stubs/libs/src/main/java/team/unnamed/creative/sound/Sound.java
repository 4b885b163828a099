// Stand-in for the resource-pack library team.unnamed.creative: a sound file (OGG bytes) under its key.
package team.unnamed.creative.sound;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import team.unnamed.creative.base.Writable;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.part.ResourcePackPart;

public record Sound(Key key, Writable data) implements Keyed, ResourcePackPart {
    public static Sound sound(Key key, Writable data) {
        return new Sound(key, data);
    }

    @Override
    public void addTo(ResourceContainer container) {
        container.sound(this);
    }
}
