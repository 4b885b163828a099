// Stand-in for the resource-pack library team.unnamed.creative: the "textures" of a model: layers, particle and named variables.
package team.unnamed.creative.model;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record ModelTextures(List<ModelTexture> layers, @Nullable ModelTexture particle, Map<String, ModelTexture> variables) {
    public static final ModelTextures EMPTY = new ModelTextures(List.of(), null, Map.of());

    public ModelTextures {
        layers = List.copyOf(layers);
        variables = Collections.unmodifiableMap(new LinkedHashMap<>(variables));
    }

    public static ModelTextures of(List<ModelTexture> layers, @Nullable ModelTexture particle, Map<String, ModelTexture> variables) {
        return new ModelTextures(layers, particle, variables);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<ModelTexture> layers = new ArrayList<>();
        private ModelTexture particle;
        private final Map<String, ModelTexture> variables = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder layers(List<ModelTexture> layers) { this.layers.clear(); this.layers.addAll(layers); return this; }
        public Builder layers(ModelTexture... layers) { return layers(List.of(layers)); }
        public Builder particle(@Nullable ModelTexture particle) { this.particle = particle; return this; }
        public Builder addVariable(String name, ModelTexture texture) { variables.put(name, texture); return this; }
        public ModelTextures build() { return new ModelTextures(layers, particle, variables); }
    }
}
