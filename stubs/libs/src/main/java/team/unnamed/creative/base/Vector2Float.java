// Stand-in for the resource-pack library team.unnamed.creative: a pair of floats (texture coordinates, atlas regions).
package team.unnamed.creative.base;

public record Vector2Float(float x, float y) {
}
