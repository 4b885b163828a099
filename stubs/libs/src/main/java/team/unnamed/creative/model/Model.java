// Stand-in for the resource-pack library team.unnamed.creative: a block or item model.
package team.unnamed.creative.model;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import org.jetbrains.annotations.Nullable;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.part.ResourcePackPart;

import java.util.List;
import java.util.Map;

public record Model(Key key, @Nullable Key parent, boolean ambientOcclusion, ModelTextures textures, List<Element> elements, List<ItemOverride> overrides,
                    Map<ItemTransform.Type, ItemTransform> display, @Nullable GuiLight guiLight) implements Keyed, ResourcePackPart {
    public static final Key ITEM_GENERATED = Key.key("minecraft", "item/generated");

    public Model {
        elements = List.copyOf(elements);
        overrides = List.copyOf(overrides);
        display = Map.copyOf(display);
    }

    public static Builder model() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().key(key).parent(parent).ambientOcclusion(ambientOcclusion).textures(textures).elements(elements).overrides(overrides).display(display).guiLight(guiLight);
    }

    @Override
    public void addTo(ResourceContainer container) {
        container.model(this);
    }

    public enum GuiLight { FRONT, SIDE }

    public static final class Builder {
        private Key key;
        private Key parent;
        private boolean ambientOcclusion = true;
        private ModelTextures textures = ModelTextures.EMPTY;
        private List<Element> elements = List.of();
        private List<ItemOverride> overrides = List.of();
        private Map<ItemTransform.Type, ItemTransform> display = Map.of();
        private GuiLight guiLight;

        private Builder() {
        }

        public Builder key(Key key) { this.key = key; return this; }
        public Builder parent(@Nullable Key parent) { this.parent = parent; return this; }
        public Builder ambientOcclusion(boolean ambientOcclusion) { this.ambientOcclusion = ambientOcclusion; return this; }
        public Builder textures(ModelTextures textures) { this.textures = textures; return this; }
        public Builder elements(List<Element> elements) { this.elements = elements; return this; }
        public Builder overrides(List<ItemOverride> overrides) { this.overrides = overrides; return this; }
        public Builder display(Map<ItemTransform.Type, ItemTransform> display) { this.display = display; return this; }
        public Builder guiLight(@Nullable GuiLight guiLight) { this.guiLight = guiLight; return this; }
        public Model build() { return new Model(key, parent, ambientOcclusion, textures, elements, overrides, display, guiLight); }
    }
}
