package com.nexomc.nexo.glyphs

import net.kyori.adventure.key.Key

/**
 * A glyph whose frames are drawn over each other and shown one at a time by the pack's text
 * shader: frame i is the character [unicode] (i), and the character after the last frame steps
 * back over the previous one.
 */
class ShaderAnimatedGlyph(id: String, font: Key, texture: Key, ascent: Int, height: Int, val frameCount: Int, placeholders: List<String>, permission: String?) :
    Glyph(id, font, texture, ascent, height, (0 until frameCount).joinToString(unicode(frameCount)) { unicode(it) }, placeholders, permission) {

    companion object {
        fun unicode(index: Int): String = Character.toString(0xF0000 + index)
    }
}
