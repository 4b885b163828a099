// Stand-in for the resource-pack library team.unnamed.creative: an atlas definition, the list of sources stitched into one texture sheet.
package team.unnamed.creative.atlas;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.part.ResourcePackPart;

import java.util.ArrayList;
import java.util.List;

public record Atlas(Key key, List<AtlasSource> sources) implements Keyed, ResourcePackPart {
    public static final Key BLOCKS = Key.key("minecraft", "blocks");
    public static final Key ITEMS = Key.key("minecraft", "items");
    public static final Key PAINTINGS = Key.key("minecraft", "paintings");

    public Atlas {
        sources = List.copyOf(sources);
    }

    public static Atlas atlas(Key key, List<AtlasSource> sources) {
        return new Atlas(key, sources);
    }

    public static Builder atlas() {
        return new Builder();
    }

    /** Whether any source puts the sprite with this key into the atlas. */
    public boolean contains(Key sprite) {
        for (AtlasSource source : sources) {
            if (source instanceof SingleAtlasSource single && sprite.equals(single.sprite() == null ? single.resource() : single.sprite())) return true;
            if (source instanceof DirectoryAtlasSource directory && sprite.value().startsWith(directory.prefix())) return true;
            if (source instanceof UnstitchAtlasSource unstitch && unstitch.regions().stream().anyMatch(region -> region.sprite().equals(sprite))) return true;
            if (source instanceof PalettedPermutationsAtlasSource paletted) {
                for (Key base : paletted.textures()) {
                    for (String permutation : paletted.permutations().keySet()) {
                        if (sprite.equals(Key.key(base.namespace(), base.value() + paletted.separator() + permutation))) return true;
                    }
                }
            }
        }
        return false;
    }

    public Builder toBuilder() {
        return new Builder().key(key).sources(sources);
    }

    @Override
    public void addTo(ResourceContainer container) {
        container.atlas(this);
    }

    public static final class Builder {
        private Key key;
        private final List<AtlasSource> sources = new ArrayList<>();

        private Builder() {
        }

        public Builder key(Key key) { this.key = key; return this; }
        public Builder sources(List<AtlasSource> sources) { this.sources.clear(); this.sources.addAll(sources); return this; }
        public Builder addSource(AtlasSource source) { sources.add(source); return this; }
        public Atlas build() { return new Atlas(key, sources); }
    }
}
