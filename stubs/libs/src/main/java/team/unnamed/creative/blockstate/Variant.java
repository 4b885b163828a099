// Stand-in for the resource-pack library team.unnamed.creative: one model choice of a blockstate, with rotation, uv lock and weight.
package team.unnamed.creative.blockstate;

import net.kyori.adventure.key.Key;

public record Variant(Key model, int x, int y, boolean uvLock, int weight) {
    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().model(model).x(x).y(y).uvLock(uvLock).weight(weight);
    }

    public static final class Builder {
        private Key model;
        private int x;
        private int y;
        private boolean uvLock;
        private int weight = 1;

        private Builder() {
        }

        public Builder model(Key model) { this.model = model; return this; }
        public Builder x(int x) { this.x = x; return this; }
        public Builder y(int y) { this.y = y; return this; }
        public Builder uvLock(boolean uvLock) { this.uvLock = uvLock; return this; }
        public Builder weight(int weight) { this.weight = weight; return this; }
        public Variant build() { return new Variant(model, x, y, uvLock, weight); }
    }
}
