package com.nexomc.nexo.glyphs

import net.kyori.adventure.key.Key

/** The `<shift:N>` tag in text: N pixels of space (negative: backwards), drawn by [Shift] in its own font. */
object ShiftTag {
    val FONT: Key = Key.key("nexo", "shift")
    val PATTERN = Regex("<shift:(-?\\d+)>").toPattern()

    fun containsTag(text: String) = "<shift:" in text
}
