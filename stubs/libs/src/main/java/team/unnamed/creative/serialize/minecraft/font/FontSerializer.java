// Stand-in for the resource-pack library team.unnamed.creative: writes a font as the JSON of its file.
package team.unnamed.creative.serialize.minecraft.font;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import team.unnamed.creative.font.BitMapFontProvider;
import team.unnamed.creative.font.Font;
import team.unnamed.creative.font.FontProvider;
import team.unnamed.creative.font.SpaceFontProvider;
import team.unnamed.creative.metadata.pack.PackFormat;

public final class FontSerializer {
    public static final FontSerializer INSTANCE = new FontSerializer();

    private FontSerializer() {
    }

    /** The font file's layout is the same for every supported format, so the format is not consulted. */
    public String serializeToJsonString(Font font, PackFormat format) {
        JsonArray providers = new JsonArray();
        for (FontProvider provider : font.providers()) providers.add(serialize(provider));
        JsonObject json = new JsonObject();
        json.add("providers", providers);
        return json.toString();
    }

    private static JsonObject serialize(FontProvider provider) {
        JsonObject json = new JsonObject();
        if (provider instanceof SpaceFontProvider space) {
            json.addProperty("type", "space");
            JsonObject advances = new JsonObject();
            space.advances().forEach(advances::addProperty);
            json.add("advances", advances);
            return json;
        }
        if (provider instanceof BitMapFontProvider bitmap) {
            json.addProperty("type", "bitmap");
            json.addProperty("file", bitmap.file().asString());
            if (bitmap.height() != 8) json.addProperty("height", bitmap.height());
            json.addProperty("ascent", bitmap.ascent());
            JsonArray chars = new JsonArray();
            bitmap.characters().forEach(chars::add);
            json.add("chars", chars);
            return json;
        }
        // Only space and bitmap providers are written here; any other provider throws, while the
        // library also writes its other provider types.
        throw new IllegalArgumentException("Unsupported font provider " + provider);
    }
}
