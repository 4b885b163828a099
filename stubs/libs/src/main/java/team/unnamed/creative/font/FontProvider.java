// Stand-in for the resource-pack library team.unnamed.creative: one provider of glyphs in a font.
package team.unnamed.creative.font;

import java.util.Map;

public interface FontProvider {
    static SpaceFontProvider space(Map<String, Integer> advances) {
        return new SpaceFontProvider(advances);
    }
}
