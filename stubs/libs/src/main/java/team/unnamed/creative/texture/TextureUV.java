// Stand-in for the resource-pack library team.unnamed.creative: the part of a texture a face shows, from and to in 0..1.
package team.unnamed.creative.texture;

import team.unnamed.creative.base.Vector2Float;

public record TextureUV(Vector2Float from, Vector2Float to) {
    public static TextureUV uv(float fromX, float fromY, float toX, float toY) {
        return new TextureUV(new Vector2Float(fromX, fromY), new Vector2Float(toX, toY));
    }
}
