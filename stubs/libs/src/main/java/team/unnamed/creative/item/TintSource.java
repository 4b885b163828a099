// Stand-in for the resource-pack library team.unnamed.creative: a tint source of a model reference, kept as its JSON object.
package team.unnamed.creative.item;

import com.google.gson.JsonObject;

public record TintSource(JsonObject json) {
}
