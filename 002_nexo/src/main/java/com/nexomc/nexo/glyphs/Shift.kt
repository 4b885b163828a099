package com.nexomc.nexo.glyphs

import team.unnamed.creative.font.FontProvider
import kotlin.math.abs

/**
 * Moves the text cursor by a number of pixels: each power of two up to 1024 has a character in
 * the [ShiftTag.FONT] font that advances by it, forwards or backwards.
 */
object Shift {
    private const val POSITIVE = 0xE000
    private const val NEGATIVE = 0xE100
    private const val BITS = 11

    val fontProvider: FontProvider = FontProvider.space((0 until BITS).flatMap { bit ->
        listOf(Character.toString(POSITIVE + bit) to (1 shl bit), Character.toString(NEGATIVE + bit) to -(1 shl bit))
    }.toMap())

    /** The characters that together move the cursor by [distance] pixels. */
    fun of(distance: Int): String = buildString {
        val base = if (distance < 0) NEGATIVE else POSITIVE
        var rest = abs(distance)
        for (bit in BITS - 1 downTo 0) while (rest >= 1 shl bit) {
            append(Character.toString(base + bit))
            rest -= 1 shl bit
        }
    }
}
