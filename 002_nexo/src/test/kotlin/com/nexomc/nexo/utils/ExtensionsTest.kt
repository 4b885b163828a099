/*
 * Checks the string and config parsing helpers: durations given in time units, ticks or bare
 * numbers; int ranges; and KeyUtils' suffix handling and key parsing.
 */
package com.nexomc.nexo.utils

import net.kyori.adventure.key.Key
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class ExtensionsTest {
    @Test
    fun `durations read units, ticks and bare tick counts`() {
        // A tick is 50 ms, so "10t" is 500 ms and a bare "20" means 20 ticks, which is 1 s. An
        // unknown word or unit gives null.
        assertEquals(5.seconds, "5s".toDuration())
        assertEquals(90.seconds, "1m 30s".toDuration())
        assertEquals(500.milliseconds, "10t".toDuration())
        assertEquals(1.seconds, "20".toDuration())
        assertNull("soon".toDuration())
        assertNull("5 parsecs".toDuration())

        val config = YamlConfiguration().apply { loadFromString("a: 2s\nb: 40\nc: later") }
        // "2s" and a bare 40 both come out as 40 ticks.
        assertEquals(40L, config.durationOrNull("a")?.inWholeTicks)
        assertEquals(40L, config.durationOrNull("b")?.inWholeTicks)
        assertNull(config.durationOrNull("c"))
    }

    @Test
    fun `int ranges need both ends`() {
        // A range needs two integer ends around "..", and the start may be negative.
        assertEquals(-1..2, "-1..2".toIntRangeOrNull())
        assertNull("3".toIntRangeOrNull())
        assertNull("1..x".toIntRangeOrNull())
    }

    @Test
    fun `key suffixes are added once and removed only when present`() {
        val key = Key.key("nexo", "block/lamp")
        val png = KeyUtils.appendSuffix(key, ".png")
        assertEquals("nexo:block/lamp.png", png.asString())
        // Appending a suffix the key already has returns it unchanged, and so does removing one it
        // lacks.
        assertEquals(png, KeyUtils.appendSuffix(png, ".png"))
        assertEquals(key, KeyUtils.removeSuffix(png, ".png"))
        assertEquals(key, KeyUtils.removeSuffix(key, ".png"))
        // With true, parseKey lowercases the key and turns the space into an underscore, so "My
        // Slot" becomes my_slot.
        assertEquals("nexo:multipack_menu/my_slot/on", KeyUtils.parseKey("nexo:multipack_menu/My Slot/on", true).asString())
    }
}
