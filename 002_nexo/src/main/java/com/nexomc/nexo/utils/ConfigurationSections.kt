package com.nexomc.nexo.utils

import net.kyori.adventure.key.Key
import org.bukkit.Color
import org.bukkit.NamespacedKey
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import org.joml.Vector2i
import org.joml.Vector3f
import kotlin.time.Duration

fun ConfigurationSection.section(path: String): ConfigurationSection? = getConfigurationSection(path)

/**
 * The direct child sections by key, in config order; plain values are skipped.
 */
fun ConfigurationSection.childSections(): Map<String, ConfigurationSection> =
    getKeys(false).mapNotNull { key -> getConfigurationSection(key)?.let { key to it } }.toMap(LinkedHashMap())

/**
 * The value as text when it is a plain value; null when missing, a section or a list, so a
 * key that holds either an id or an inline section can be told apart.
 */
fun ConfigurationSection.stringOrNull(path: String): String? =
    get(path)?.takeUnless { it is ConfigurationSection || it is List<*> }?.toString()

fun ConfigurationSection.stringOrEmpty(path: String): String = stringOrNull(path) ?: ""

/**
 * A list of strings, or a single value read as a one-element list; empty when missing.
 */
fun ConfigurationSection.stringListOrSingle(path: String): List<String> =
    if (isList(path)) getStringList(path) else listOfNotNull(stringOrNull(path))

/**
 * The sections of a list of maps. Each map becomes a detached section at the same path, so its
 * root id stays that of this section; entries that are not maps are skipped.
 */
fun ConfigurationSection.sectionList(path: String): List<ConfigurationSection> {
    val fullPath = listOf(currentPath.orEmpty(), path).filter { it.isNotEmpty() }.joinToString(".")
    return getList(path).orEmpty().mapNotNull { entry ->
        when (entry) {
            is ConfigurationSection -> entry
            is Map<*, *> -> YamlConfiguration().createSection(fullPath, entry)
            else -> null
        }
    }
}

/**
 * A single section read as a one-element list, or the sections of a list of maps.
 */
fun ConfigurationSection.sectionListOrSingle(path: String): List<ConfigurationSection> =
    section(path)?.let(::listOf) ?: sectionList(path)

/**
 * A Key stored as is, or parsed from text ("stone" is minecraft:stone); null when missing or invalid.
 */
fun ConfigurationSection.key(path: String): Key? = when (val value = get(path)) {
    is Key -> value
    is String -> runCatching { Key.key(value) }.getOrNull()
    else -> null
}

/**
 * The first element of this section's path, i.e. the item id for a section inside an item config.
 */
fun ConfigurationSection.getRootId(): String = currentPath.orEmpty().substringBefore('.')

/**
 * The top-level section this section belongs to, or the root itself for a root section.
 */
fun ConfigurationSection.getRootSection(): ConfigurationSection = root?.getConfigurationSection(getRootId()) ?: this

/**
 * A detached deep copy at the same path and under the same name.
 */
fun ConfigurationSection.clone(): ConfigurationSection {
    val path = currentPath.orEmpty()
    val copy = if (path.isEmpty()) YamlConfiguration() else YamlConfiguration().createSection(path)
    return copy.copyFrom(this)
}

/**
 * Layers other over this section: nested sections are merged key by key, every other value of
 * other replaces this section's. Returns this section.
 */
fun ConfigurationSection.copyFrom(other: ConfigurationSection): ConfigurationSection {
    other.getValues(false).forEach { (key, value) ->
        if (value is ConfigurationSection) (getConfigurationSection(key) ?: createSection(key)).copyFrom(value)
        else set(key, value)
    }
    return this
}

fun ConfigurationSection.remove(path: String): ConfigurationSection = apply { set(path, null) }

fun ConfigurationSection.plus(path: String, value: Any?): ConfigurationSection = apply { set(path, value) }

fun ConfigurationSection.intOrNull(path: String): Int? = when (val value = get(path)) {
    is Number -> value.toInt()
    is String -> value.trim().toIntOrNull()
    else -> null
}

fun ConfigurationSection.float_(path: String, default: Float): Float = when (val value = get(path)) {
    is Number -> value.toFloat()
    is String -> value.trim().toFloatOrNull() ?: default
    else -> default
}

/**
 * Numbers of a section (x, y), a list or a comma-separated text; a missing part is [default].
 */
fun ConfigurationSection.vector2i(path: String, default: Int = 0): Vector2i {
    val parts = numberParts(path, "x", "y")
    return Vector2i(parts.getOrNull(0)?.toInt() ?: default, parts.getOrNull(1)?.toInt() ?: default)
}

/**
 * Numbers of a section (x, y, z), a list or a comma-separated text; a missing part is 0.
 */
fun ConfigurationSection.vector3f(path: String): Vector3f {
    val parts = numberParts(path, "x", "y", "z")
    return Vector3f(parts.getOrNull(0)?.toFloat() ?: 0f, parts.getOrNull(1)?.toFloat() ?: 0f, parts.getOrNull(2)?.toFloat() ?: 0f)
}

private fun ConfigurationSection.numberParts(path: String, vararg axes: String): List<Double?> = when (val value = get(path)) {
    is ConfigurationSection -> axes.map { axis -> (value.get(axis) as? Number)?.toDouble() ?: value.getString(axis)?.trim()?.toDoubleOrNull() }
    is List<*> -> value.map { (it as? Number)?.toDouble() ?: it?.toString()?.trim()?.toDoubleOrNull() }
    is Number -> listOf(value.toDouble())
    null -> emptyList()
    else -> value.toString().split(",").map { it.trim().toDoubleOrNull() }
}

/**
 * A colour written as "#RRGGBB", "RRGGBB", "r, g, b" or a 0xRRGGBB number; null when missing or invalid.
 */
fun ConfigurationSection.color(path: String): Color? = runCatching {
    when (val value = get(path)) {
        is Number -> Color.fromRGB(value.toInt())
        is String -> {
            val text = value.trim()
            if (',' in text) text.split(",").map { it.trim().toInt() }.let { (r, g, b) -> Color.fromRGB(r, g, b) }
            else Color.fromRGB(text.removePrefix("#").toInt(16))
        }
        else -> null
    }
}.getOrNull()

/**
 * A duration such as "5s", "500ms" or "10t"; a bare number counts ticks. Null when missing or invalid.
 */
fun ConfigurationSection.durationOrNull(path: String): Duration? = when (val value = get(path)) {
    is Number -> value.toString().toDuration()
    is String -> value.toDuration()
    else -> null
}

/**
 * The enum constants named by a list or a single value, matched ignoring case; unknown names are skipped.
 */
fun <E : Enum<E>> ConfigurationSection.enumListOrSingle(path: String, enumClass: Class<E>): List<E> =
    stringListOrSingle(path).mapNotNull { name -> enumClass.enumConstants.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) } }

fun ConfigurationSection.namespacedKeyListOrSingle(path: String): List<NamespacedKey> =
    stringListOrSingle(path).mapNotNull { NamespacedKey.fromString(it.trim()) }
