// Stand-in for the resource-pack library team.unnamed.creative: one provider of glyphs in a font.
package team.unnamed.creative.font;

import net.kyori.adventure.key.Key;

import java.util.List;
import java.util.Map;

public interface FontProvider {
    static SpaceFontProvider space(Map<String, Integer> advances) {
        return new SpaceFontProvider(advances);
    }

    static BitMapFontProvider bitMap(Key file, int height, int ascent, List<String> characters) {
        return new BitMapFontProvider(file, height, ascent, characters);
    }
}
