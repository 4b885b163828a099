// Stand-in for the resource-pack library team.unnamed.creative: the "when" of a multipart selector, kept as its JSON object.
package team.unnamed.creative.blockstate;

import com.google.gson.JsonObject;

public record Condition(JsonObject json) {
}
