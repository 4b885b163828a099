package com.nexomc.nexo.utils

import net.kyori.adventure.key.Key

object KeyUtils {
    private val INVALID_KEY_CHARS = Regex("[^a-z0-9_.\\-/]")

    /** Appends [suffix] to the key's value unless it already ends with it. */
    fun appendSuffix(key: Key, suffix: String): Key =
        if (key.value().endsWith(suffix)) key else Key.key(key.namespace(), key.value() + suffix)

    @JvmName("appendSuffixTo")
    fun Key.appendSuffix(suffix: String): Key = appendSuffix(this, suffix)

    fun removeSuffix(key: Key, suffix: String): Key =
        if (key.value().endsWith(suffix)) Key.key(key.namespace(), key.value().removeSuffix(suffix)) else key

    @JvmName("removeSuffixFrom")
    fun Key.removeSuffix(suffix: String): Key = removeSuffix(this, suffix)

    fun appendPng(key: Key): Key = appendSuffix(key, ".png")

    fun prependIfMissing(key: Key, prefix: String): Key =
        if (key.value().startsWith(prefix)) key else Key.key(key.namespace(), prefix + key.value())

    /**
     * Parses "namespace:value" (minecraft when no namespace is given). With [sanitize], the text
     * is lower-cased and every character a key may not hold becomes '_', so any text gives a key.
     */
    fun parseKey(key: String, sanitize: Boolean = false): Key {
        if (!sanitize) return Key.key(key)
        val namespace = key.substringBefore(':', "minecraft").lowercase().replace(INVALID_KEY_CHARS, "_").replace("/", "_")
        val value = key.substringAfter(':').lowercase().replace(INVALID_KEY_CHARS, "_")
        return Key.key(namespace.ifEmpty { "minecraft" }, value)
    }
}
