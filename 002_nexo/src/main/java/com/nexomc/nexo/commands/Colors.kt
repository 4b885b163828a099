package com.nexomc.nexo.commands

import org.bukkit.Color

/**
 * A colour written as "#RRGGBB" or "r, g, b"; null for any other text, so a bare word such as
 * "abc" is not mistaken for hex.
 */
fun String.toColor(): Color? = runCatching {
    val text = trim()
    when {
        text.startsWith("#") && text.length == 7 -> Color.fromRGB(text.substring(1).toInt(16))
        ',' in text -> text.split(",").map { it.trim().toInt() }.takeIf { it.size == 3 }?.let { (r, g, b) -> Color.fromRGB(r, g, b) }
        else -> null
    }
}.getOrNull()
