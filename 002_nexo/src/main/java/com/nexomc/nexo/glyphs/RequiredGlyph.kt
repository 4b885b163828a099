/*
 * Defines one shared glyph with id "required" in the default font.
 */
package com.nexomc.nexo.glyphs

import team.unnamed.creative.font.Font

/**
 * Glyph and character values come from constants on Glyph.
 */
object RequiredGlyph : Glyph("required", Font.MINECRAFT_DEFAULT, Glyph.REQUIRED_GLYPH, 8, 8, Glyph.REQUIRED_CHAR)
