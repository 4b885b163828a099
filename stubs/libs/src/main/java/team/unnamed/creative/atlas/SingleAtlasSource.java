// Stand-in for the resource-pack library team.unnamed.creative: a source adding one texture, optionally under another sprite key.
package team.unnamed.creative.atlas;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class SingleAtlasSource implements AtlasSource {
    private final Key resource;
    private final Key sprite;

    public SingleAtlasSource(Key resource, @Nullable Key sprite) {
        this.resource = resource;
        this.sprite = sprite;
    }

    public Key resource() { return resource; }
    public @Nullable Key sprite() { return sprite; }

    @Override public boolean equals(Object o) { return o instanceof SingleAtlasSource other && Objects.equals(resource, other.resource) && Objects.equals(sprite, other.sprite); }
    @Override public int hashCode() { return Objects.hash(resource, sprite); }
    @Override public String toString() { return "SingleAtlasSource[" + "resource=" + resource + ", " + "sprite=" + sprite + "]"; }
}
