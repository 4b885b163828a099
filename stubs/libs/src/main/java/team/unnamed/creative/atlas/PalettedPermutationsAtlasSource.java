// Stand-in for the resource-pack library team.unnamed.creative: a source recolouring base textures with palettes, one sprite per base and permutation.
package team.unnamed.creative.atlas;

import net.kyori.adventure.key.Key;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PalettedPermutationsAtlasSource implements AtlasSource {
    private final List<Key> textures;
    private final Key paletteKey;
    private final Map<String, Key> permutations;
    private final String separator;

    public PalettedPermutationsAtlasSource(List<Key> textures, Key paletteKey, Map<String, Key> permutations, String separator) {
        this.textures = List.copyOf(textures);
        this.paletteKey = paletteKey;
        this.permutations = Collections.unmodifiableMap(new LinkedHashMap<>(permutations));
        this.separator = separator;
    }

    public List<Key> textures() { return textures; }
    public Key paletteKey() { return paletteKey; }
    public Map<String, Key> permutations() { return permutations; }
    public String separator() { return separator; }

    @Override public boolean equals(Object o) { return o instanceof PalettedPermutationsAtlasSource other && Objects.equals(textures, other.textures) && Objects.equals(paletteKey, other.paletteKey) && Objects.equals(permutations, other.permutations) && Objects.equals(separator, other.separator); }
    @Override public int hashCode() { return Objects.hash(textures, paletteKey, permutations, separator); }
    @Override public String toString() { return "PalettedPermutationsAtlasSource[" + "textures=" + textures + ", " + "paletteKey=" + paletteKey + ", " + "permutations=" + permutations + ", " + "separator=" + separator + "]"; }
}
