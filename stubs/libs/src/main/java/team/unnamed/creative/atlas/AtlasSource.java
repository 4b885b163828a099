// Stand-in for the resource-pack library team.unnamed.creative: one source of sprites in an atlas.
package team.unnamed.creative.atlas;

import net.kyori.adventure.key.Key;
import team.unnamed.creative.base.Vector2Float;

import java.util.List;
import java.util.Map;

public interface AtlasSource {
    static SingleAtlasSource single(Key resource) {
        return new SingleAtlasSource(resource, null);
    }

    static DirectoryAtlasSource directory(String source, String prefix) {
        return new DirectoryAtlasSource(source, prefix);
    }

    static PalettedPermutationsAtlasSource palettedPermutations(List<Key> textures, Key paletteKey, Map<String, Key> permutations) {
        return palettedPermutations(textures, paletteKey, permutations, "_");
    }

    static PalettedPermutationsAtlasSource palettedPermutations(List<Key> textures, Key paletteKey, Map<String, Key> permutations, String separator) {
        return new PalettedPermutationsAtlasSource(textures, paletteKey, permutations, separator);
    }

    static UnstitchAtlasSource unstitch(Key resource, List<UnstitchAtlasSource.Region> regions, Vector2Float divisor) {
        return new UnstitchAtlasSource(resource, regions, divisor);
    }
}
