/*
 * Builds a JSON payload describing the plugin's shift font and every registered glyph, then
 * returns it as UTF-8 bytes. A top-level "__shift_font" entry holds the shift font's key and its
 * serialized definition, and each glyph is stored under its id. Glyph entries share font, color,
 * shadow, permission and placeholders, and then differ by type: shader, sprite or plain.
 */
package com.nexomc.nexo.proxy

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.glyphs.ShaderAnimatedGlyph
import com.nexomc.nexo.glyphs.Shift
import com.nexomc.nexo.glyphs.ShiftTag
import com.nexomc.nexo.glyphs.SpriteAnimatedGlyph
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.utils.JsonBuilder.plus
import com.nexomc.nexo.utils.KeyUtils.removeSuffix
import team.unnamed.creative.font.Font
import team.unnamed.creative.metadata.pack.PackFormat
import team.unnamed.creative.serialize.minecraft.font.FontSerializer

class ProxyGlyphInfo {
    /**
     * Recomputed on every access from the font manager's current glyphs, so later glyph changes
     * show up in the next call.
     */
    val asBytes: ByteArray get() {
        val key = ShiftTag.FONT
        val shiftFont = Font.font(key, Shift.fontProvider)
        // Reparsing the serializer's string output nests the font as a JSON tree instead of an
        // escaped string; the format follows the server's resource pack version.
        val shiftFontString = JsonParser.parseString(FontSerializer.INSTANCE.serializeToJsonString(shiftFont, PackFormat.format(NMSHandlers.handler().resourcepackFormat())))
        val jsonObject = JsonObject().plus("__shift_font", JsonObject()
            .plus("key", shiftFont.key().asString())
            .plus("font", shiftFontString))

        for (glyph in NexoPlugin.instance().fontManager.glyphs()) {
            // Null when the glyph has no default shadow.
            val shadowColor = glyph.defaultShadow?.color?.asARGB()
            val glyphData = JsonObject()
                .plus("font", glyph.font.asString())
                .plus("color", glyph.defaultColor.value())
                .plus("shadow", shadowColor)
                .plus("permission", glyph.permission)
                .plus("placeholders", JsonArray().plus(glyph.placeholders))
            when (glyph) {
                is ShaderAnimatedGlyph -> {
                    // Every frame's character, separated by the character at index frameCount
                    val unicodes = (0 until glyph.frameCount).joinToString(ShaderAnimatedGlyph.unicode(glyph.frameCount)) { ShaderAnimatedGlyph.unicode(it) }
                    glyphData.plus("type", "shader")
                    glyphData.plus("unicodes", JsonArray().plus(listOf(unicodes)))
                }
                is SpriteAnimatedGlyph -> {
                    glyphData.plus("type", "sprite")
                    glyphData.plus("texture", glyph.texture.removeSuffix(".png").asString())
                    glyphData.plus("atlas", glyph.atlas.asString())
                    // Sprite glyphs are described by texture and atlas, so their unicode list is
                    // sent empty.
                    glyphData.plus("unicodes", JsonArray())
                }
                else -> {
                    glyphData.plus("unicodes", JsonArray().plus(glyph.unicodes))
                }
            }

            jsonObject.plus(glyph.id, glyphData)
        }

        // Kotlin's toByteArray defaults to UTF-8.
        return jsonObject.toString().toByteArray()
    }
}
