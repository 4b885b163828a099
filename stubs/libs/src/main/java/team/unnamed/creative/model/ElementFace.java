// Stand-in for the resource-pack library team.unnamed.creative: one face of a model element: uv, texture reference, cull face, rotation and tint index.
package team.unnamed.creative.model;

import org.jetbrains.annotations.Nullable;
import team.unnamed.creative.base.CubeFace;
import team.unnamed.creative.texture.TextureUV;

public record ElementFace(@Nullable TextureUV uv, String texture, @Nullable CubeFace cullFace, int rotation, int tintIndex) {
    public static ElementFace face(@Nullable TextureUV uv, String texture, @Nullable CubeFace cullFace, int rotation, int tintIndex) {
        return new ElementFace(uv, texture, cullFace, rotation, tintIndex);
    }

    public static Builder face() {
        return new Builder();
    }

    public static final class Builder {
        private TextureUV uv;
        private String texture;
        private CubeFace cullFace;
        private int rotation;
        private int tintIndex = -1;

        private Builder() {
        }

        public Builder uv(@Nullable TextureUV uv) { this.uv = uv; return this; }
        public Builder texture(String texture) { this.texture = texture; return this; }
        public Builder cullFace(@Nullable CubeFace cullFace) { this.cullFace = cullFace; return this; }
        public Builder rotation(int rotation) { this.rotation = rotation; return this; }
        public Builder tintIndex(int tintIndex) { this.tintIndex = tintIndex; return this; }
        public ElementFace build() { return new ElementFace(uv, texture, cullFace, rotation, tintIndex); }
    }
}
