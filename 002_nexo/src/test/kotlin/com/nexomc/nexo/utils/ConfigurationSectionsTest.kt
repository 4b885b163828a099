/*
 * Checks the configuration section helpers against YAML parsed from strings. Covered are readers
 * that accept a list, a single value or nothing; stringOrNull, which tells a plain value from a
 * nested section; and clone plus copyFrom, which merge nested keys while leaving the original
 * untouched.
 */
package com.nexomc.nexo.utils

import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ConfigurationSectionsTest {
    /**
     * Builds a YamlConfiguration straight from text, with no file involved.
     */
    private fun yaml(text: String) = YamlConfiguration().apply { loadFromString(text) }

    @Test
    fun `list-or-single readers take a list, a single value or nothing`() {
        val config = yaml(
            """
            many: [a, b]
            one: a
            single: {id: x}
            list: [{id: y}, {id: z}, plain]
            """.trimIndent()
        )
        assertEquals(listOf("a", "b"), config.stringListOrSingle("many"))
        assertEquals(listOf("a"), config.stringListOrSingle("one"))
        assertEquals(emptyList<String>(), config.stringListOrSingle("missing"))
        assertEquals(listOf("x"), config.sectionListOrSingle("single").map { it.getString("id") })
        // In "list", the entry plain is not a section, so only the entries y and z come back.
        assertEquals(listOf("y", "z"), config.sectionListOrSingle("list").map { it.getString("id") })
    }

    @Test
    fun `stringOrNull tells an id from an inline section`() {
        val light = yaml("a: {toggled_block: lamp_off}\nb: {toggled_block: {type: NOTEBLOCK}}")
        assertEquals("lamp_off", light.stringOrNull("a.toggled_block"))
        // b's toggled_block is an inline section, so stringOrNull gives null rather than a text
        // form of the map.
        assertNull(light.stringOrNull("b.toggled_block"))
    }

    @Test
    fun `clone is detached and copyFrom layers nested keys over it`() {
        val config = yaml("lamp:\n  Pack: {model: x:lamp}\n  Mechanics:\n    base: {name: a, style: {bold: true, color: red}}\n    over: {style: {color: blue}}")
        val base = config.section("lamp.Mechanics.base")!!
        // over is laid onto a clone of base: style.color becomes blue, while style.bold and name
        // stay from base. base itself still reads red, so the clone is detached.
        val merged = base.clone().copyFrom(config.section("lamp.Mechanics.over")!!)

        assertEquals("blue", merged.getString("style.color"))
        assertEquals(true, merged.getBoolean("style.bold"))
        assertEquals("a", merged.getString("name"))
        assertEquals("red", base.getString("style.color"))
        // From a nested section, getRootId gives the top-level key lamp, and getRootSection
        // reaches that root's Pack.model.
        assertEquals("lamp", base.getRootId())
        assertEquals("x:lamp", base.getRootSection().key("Pack.model")?.asString())
    }
}
