// Stand-in for the resource-pack library team.unnamed.creative: a source cutting regions out of one texture as sprites.
package team.unnamed.creative.atlas;

import net.kyori.adventure.key.Key;
import team.unnamed.creative.base.Vector2Float;

import java.util.List;
import java.util.Objects;

public final class UnstitchAtlasSource implements AtlasSource {
    private final Key resource;
    private final List<Region> regions;
    private final Vector2Float divisor;

    public UnstitchAtlasSource(Key resource, List<Region> regions, Vector2Float divisor) {
        this.resource = resource;
        this.regions = List.copyOf(regions);
        this.divisor = divisor;
    }

    public Key resource() { return resource; }
    public List<Region> regions() { return regions; }
    public Vector2Float divisor() { return divisor; }

    public record Region(Key sprite, Vector2Float position, Vector2Float dimensions) {
        public static Region region(Key sprite, Vector2Float position, Vector2Float dimensions) {
            return new Region(sprite, position, dimensions);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof UnstitchAtlasSource other && Objects.equals(resource, other.resource) && Objects.equals(regions, other.regions) && Objects.equals(divisor, other.divisor); }
    @Override public int hashCode() { return Objects.hash(resource, regions, divisor); }
    @Override public String toString() { return "UnstitchAtlasSource[" + "resource=" + resource + ", " + "regions=" + regions + ", " + "divisor=" + divisor + "]"; }
}
