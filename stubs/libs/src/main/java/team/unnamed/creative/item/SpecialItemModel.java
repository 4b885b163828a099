// Stand-in for the resource-pack library team.unnamed.creative: an item model node drawn by a built-in renderer (kept as its JSON), with a base model.
package team.unnamed.creative.item;

import com.google.gson.JsonObject;
import net.kyori.adventure.key.Key;

import java.util.Objects;

public final class SpecialItemModel implements ItemModel {
    private final JsonObject render;
    private final Key base;

    public SpecialItemModel(JsonObject render, Key base) {
        this.render = render;
        this.base = base;
    }

    public JsonObject render() { return render; }
    public Key base() { return base; }

    @Override public boolean equals(Object o) { return o instanceof SpecialItemModel other && Objects.equals(render, other.render) && Objects.equals(base, other.base); }
    @Override public int hashCode() { return Objects.hash(render, base); }
    @Override public String toString() { return "SpecialItemModel[" + "render=" + render + ", " + "base=" + base + "]"; }
}
