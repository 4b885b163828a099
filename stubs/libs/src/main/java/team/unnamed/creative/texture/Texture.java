// Stand-in for the resource-pack library team.unnamed.creative: a texture file (PNG bytes) under its key, with its .mcmeta sections.
package team.unnamed.creative.texture;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import team.unnamed.creative.base.Writable;
import team.unnamed.creative.metadata.Metadata;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.part.ResourcePackPart;

public record Texture(Key key, Writable data, Metadata meta) implements Keyed, ResourcePackPart {
    public static Texture texture(Key key, Writable data) {
        return new Texture(key, data, Metadata.EMPTY);
    }

    public static Texture texture(Key key, Writable data, Metadata meta) {
        return new Texture(key, data, meta);
    }

    public boolean hasMetadata() {
        return !meta.isEmpty();
    }

    public Builder toBuilder() {
        return new Builder(key, data, meta);
    }

    @Override
    public void addTo(ResourceContainer container) {
        container.texture(this);
    }

    public static final class Builder {
        private Key key;
        private Writable data;
        private Metadata meta;

        private Builder(Key key, Writable data, Metadata meta) {
            this.key = key;
            this.data = data;
            this.meta = meta;
        }

        public Builder key(Key key) { this.key = key; return this; }
        public Builder data(Writable data) { this.data = data; return this; }
        public Builder meta(Metadata meta) { this.meta = meta; return this; }
        public Texture build() { return new Texture(key, data, meta); }
    }
}
