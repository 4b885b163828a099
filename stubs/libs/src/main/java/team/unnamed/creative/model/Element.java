// Stand-in for the resource-pack library team.unnamed.creative: a cuboid of a model, from/to in model pixels, with its faces.
package team.unnamed.creative.model;

import org.jetbrains.annotations.Nullable;
import team.unnamed.creative.base.CubeFace;
import team.unnamed.creative.base.Vector3Float;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record Element(Vector3Float from, Vector3Float to, @Nullable ElementRotation rotation, boolean shade, Map<CubeFace, ElementFace> faces) {
    public Element {
        faces = Collections.unmodifiableMap(new LinkedHashMap<>(faces));
    }

    public static Builder element() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().from(from).to(to).rotation(rotation).shade(shade).faces(faces);
    }

    public static final class Builder {
        private Vector3Float from = Vector3Float.ZERO;
        private Vector3Float to = Vector3Float.ZERO;
        private ElementRotation rotation;
        private boolean shade = true;
        private final Map<CubeFace, ElementFace> faces = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder from(Vector3Float from) { this.from = from; return this; }
        public Builder to(Vector3Float to) { this.to = to; return this; }
        public Builder rotation(@Nullable ElementRotation rotation) { this.rotation = rotation; return this; }
        public @Nullable ElementRotation rotation() { return rotation; }
        public Builder shade(boolean shade) { this.shade = shade; return this; }
        public Builder faces(Map<CubeFace, ElementFace> faces) { this.faces.clear(); this.faces.putAll(faces); return this; }
        public Element build() { return new Element(from, to, rotation, shade, faces); }
    }
}
