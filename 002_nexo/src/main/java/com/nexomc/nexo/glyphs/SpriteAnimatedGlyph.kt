package com.nexomc.nexo.glyphs

import com.nexomc.nexo.utils.KeyUtils.removeSuffix
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.`object`.ObjectContents

/** A glyph shown as a sprite of a texture atlas (its animation is the texture's own), not as a font character. */
class SpriteAnimatedGlyph(id: String, texture: Key, ascent: Int, height: Int, val atlas: Key, placeholders: List<String>, permission: String?) :
    Glyph(id, Key.key("minecraft", "default"), texture, ascent, height, "", placeholders, permission) {

    override fun component(): Component = Component.`object`(ObjectContents.sprite(atlas, texture.removeSuffix(".png")))
}
