// Stand-in for the resource-pack library team.unnamed.creative: the "transformation" of an item model node, kept as its JSON (matrix array or decomposed object).
package team.unnamed.creative.item;

import com.google.gson.JsonElement;

public record ItemTransformation(JsonElement json) {
}
