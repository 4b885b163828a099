// Stand-in for the resource-pack library team.unnamed.creative: a "bitmap" font provider: characters drawn from the cells of one texture.
package team.unnamed.creative.font;

import net.kyori.adventure.key.Key;

import java.util.List;
import java.util.Objects;

public final class BitMapFontProvider implements FontProvider {
    private final Key file;
    private final int height;
    private final int ascent;
    private final List<String> characters;

    public BitMapFontProvider(Key file, int height, int ascent, List<String> characters) {
        this.file = file;
        this.height = height;
        this.ascent = ascent;
        this.characters = List.copyOf(characters);
    }

    public Key file() { return file; }
    public int height() { return height; }
    public int ascent() { return ascent; }
    public List<String> characters() { return characters; }

    @Override public boolean equals(Object o) { return o instanceof BitMapFontProvider other && Objects.equals(file, other.file) && height == other.height && ascent == other.ascent && Objects.equals(characters, other.characters); }
    @Override public int hashCode() { return Objects.hash(file, height, ascent, characters); }
    @Override public String toString() { return "BitMapFontProvider[" + "file=" + file + ", " + "height=" + height + ", " + "ascent=" + ascent + ", " + "characters=" + characters + "]"; }
}
